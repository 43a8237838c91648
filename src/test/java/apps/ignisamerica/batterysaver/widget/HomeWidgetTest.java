package apps.ignisamerica.batterysaver.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.controller.service.BatteryAppWidgetService;
import apps.ignisamerica.batterysaver.controller.widget.BatteryAppWidget;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;

import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.denyWriteSettings;
import static apps.ignisamerica.batterysaver.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and its service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class HomeWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private View view;

    @Before
    public void placeWidget() {
        battery(45, 0, 300);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        view = widgets.getViewFor(widgets.createWidget(BatteryAppWidget.class, R.layout.widget_battery_info));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetFollowsBatteryAndModesAndItsButtonsAct() {
        Robolectric.buildService(BatteryAppWidgetService.class, started(BatteryAppWidgetService.class)).create().startCommand(0, 1);
        battery(80, 0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", text(R.id.tvBatteryPersent));
        assertEquals("Time left", text(R.id.tvRemaingText));
        battery(60, BatteryManager.BATTERY_PLUGGED_USB, 300);
        shadowOf(Looper.getMainLooper()).idle();
        Integer[] charge = BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_USB, 60);
        assertEquals("60% Charge left " + charge[0] + "h " + charge[1] + "m",
                text(R.id.tvBatteryPersent) + " " + text(R.id.tvRemaingText) + " " + text(R.id.tvRemaingTime));

        // A mode applied in the app (local broadcast) redraws the widget.
        DeviceSetting.setWifiEnabled(app, true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast_apply_mode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.widget_42_wifi_on, image(R.id.imageview_wifi));
        // Another app's broadcast of the toggle action changes nothing; only the widget's tap does.
        app.sendBroadcast(new Intent("apps.ignisamerica.batterysaver.intent.action.wifi.change"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, DeviceSetting.getWifiEnabled(app));
        tap(R.id.layout_wifi);
        assertEquals(false, DeviceSetting.getWifiEnabled(app));
        assertEquals(R.drawable.widget_42_wifi_off, image(R.id.imageview_wifi));

        tap(R.id.tvOptimize);
        assertEquals(OptimizeCleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.layout_recents);
        assertEquals("com.android.systemui.recent.RecentsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brightnessRingerAndTimeoutCycleInOrder() {
        DeviceSetting.setBrightnessAutoEnabled(app, true);
        DeviceSetting.setSoundMode(app, AudioManager.RINGER_MODE_SILENT);
        DeviceSetting.setScreenTimeout(app, 15000);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            tap(R.id.layout_brightness);
            tap(R.id.layout_ringtone);
            tap(R.id.layout_lock);
            seen.add((DeviceSetting.getBrightnessAutoEnabled(app) ? "auto/" : "") + Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1)
                    + " " + DeviceSetting.getSoundMode(app) + " " + DeviceSetting.getScreenTimeout(app) / 1000 + "s " + text(R.id.textview_lock));
        }
        // Brightness (0-255) 10% 50% 80% 100% then auto (manual level left at 50%); ringer silent ->
        // vibrate -> normal; timeout 15 s -> 30 s -> 1 -> 5 -> 10 -> 30 min -> 15 s, the label following.
        assertEquals(Arrays.asList("25 1 30s 30 sec", "127 2 60s 1 min", "204 0 300s 5 min",
                "255 1 600s 10 min", "auto/127 2 1800s 30 min", "25 0 15s 15 sec"), seen);
    }

    @Test
    public void withoutWriteSettingsPermissionBrightnessAndTimeoutAskForIt() {
        denyWriteSettings();
        DeviceSetting.setScreenTimeout(app, 15000);
        for (int button : new int[]{R.id.layout_brightness, R.id.layout_lock}) {
            tap(button);
            Intent asked = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionDialogActivity.class.getName(), asked.getComponent().getClassName());
            assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertEquals(15000, DeviceSetting.getScreenTimeout(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

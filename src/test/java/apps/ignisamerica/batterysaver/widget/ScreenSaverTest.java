package apps.ignisamerica.batterysaver.widget;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.ScreenSaverActivity;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;

import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charging screen saver and its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class ScreenSaverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(ScreenSaverActivity activity, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            TextView view = (TextView) activity.findViewById(id);
            sb.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append('|');
        }
        return sb.toString();
    }

    @Test
    public void pluggingInShowsTheScreenSaverWhichClosesOnUnplug() {
        Robolectric.buildService(ScreenSaverService.class, started(ScreenSaverService.class)).create().startCommand(0, 1);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC, 300);
        Intent shown = broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(ScreenSaverActivity.class.getName(), shown.getComponent().getClassName());
        ScreenSaverActivity activity = Robolectric.buildActivity(ScreenSaverActivity.class, shown).setup().get();
        Integer[] left = BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_AC, 50);
        assertEquals("50 %|Charging|Full charge in " + left[0] + " h " + left[1] + " min|",
                text(activity, R.id.text_screen_saver_percent, R.id.text_screen_saver_state, R.id.text_screen_saver_time));

        battery(50, 0, 300);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffShowsItOnlyWhileChargingAndOnlyWhileEnabled() {
        ServiceController<ScreenSaverService> service = Robolectric.buildService(ScreenSaverService.class).create().startCommand(0, 1);
        battery(50, 0, 300);
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
        battery(50, BatteryManager.BATTERY_PLUGGED_USB, 300);
        assertEquals(ScreenSaverActivity.class.getName(), broadcast(Intent.ACTION_SCREEN_OFF).getComponent().getClassName());

        BatteryPrefManager.putIsEnableScreenSaver(BatteryPrefManager.getSharedPreferences(app).edit(), false).apply();
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void previewStaysOnUnplugAndClosesOnTap() {
        battery(100, 0, 300);
        ScreenSaverActivity preview = Robolectric.buildActivity(ScreenSaverActivity.class, ScreenSaverActivity.newInstance(app, false)).setup().get();
        assertEquals("100 %|Fully charged|-|",
                text(preview, R.id.text_screen_saver_percent, R.id.text_screen_saver_state, R.id.text_screen_saver_time));
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.view_screen_saver_root).performClick();
        assertTrue(preview.isFinishing());
    }
}

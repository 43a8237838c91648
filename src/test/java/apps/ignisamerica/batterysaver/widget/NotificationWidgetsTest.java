package apps.ignisamerica.batterysaver.widget;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.CleanerPromotionActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.NotificationWidgetSettingActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.RequestCameraPermissionActivity;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;

import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two notification widgets, their settings screen and the first-view prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class NotificationWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = BatteryPrefManager.getSharedPreferences(app);
    private View view;

    /** Applies the posted notification's RemoteViews, as the shade would. */
    private Notification show(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        view = n == null ? null : n.contentView.apply(app, new FrameLayout(app));
        return n;
    }

    private static int size(RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private String text(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        return sb.toString();
    }

    private Intent tap(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On a device the start command is queued before the battery broadcast a new receiver gets;
     * Robolectric's controller runs the looper between create and start, so the battery state is
     * posted after the start here.
     */
    private static ServiceController<NotificationRemainWidgetService> startRemainWidget() {
        return Robolectric.buildService(NotificationRemainWidgetService.class).create().startCommand(0, 1);
    }

    @Test
    public void remainWidgetShowsTimeLeftOrChargeTimePercentAndTemperature() {
        BatteryPrefManager.putTemperatureUnit(prefs.edit(), "f").apply();
        ServiceController<NotificationRemainWidgetService> service = startRemainWidget();
        battery(45, 0, 300);
        idle();
        int size = size(show(97382).contentView);
        // Another battery broadcast posts views of the same size: the text actions do not pile up.
        battery(45, 0, 300);
        idle();
        assertEquals(size, size(show(97382).contentView));
        Integer[] left = BatteryCalc.getBatteryRemainTime(app, 45, 100, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);
        assertEquals("Estimated time left " + left[0] + " " + left[1] + " 45 % 86.0°F",
                text(R.id.text_title, R.id.text_timeleft_hour, R.id.text_timeleft_min, R.id.text_percent, R.id.text_temperature));

        battery(60, BatteryManager.BATTERY_PLUGGED_AC, 250);
        idle();
        show(97382);
        Integer[] charge = BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_AC, 60);
        assertEquals("Full charge in " + charge[0] + " " + charge[1] + " 60 % 77.0°F",
                text(R.id.text_title, R.id.text_timeleft_hour, R.id.text_timeleft_min, R.id.text_percent, R.id.text_temperature));
        assertEquals(OptimizeCleanActivity.class.getName(), name(tap(R.id.button_optimize)));

        service.destroy();
        assertNull(show(97382));
    }

    @Test
    public void temperatureUnitIsTheChosenOneElseFahrenheitOnlyForEnglish() {
        startRemainWidget();
        battery(45, 0, 300);
        StringBuilder seen = new StringBuilder();
        String[][] unitAndLanguage = {{"c", "en"}, {null, "en"}, {null, "ja"}, {null, ""}};
        for (String[] pair : unitAndLanguage) {
            BatteryPrefManager.putLanguageCode(BatteryPrefManager.putTemperatureUnit(prefs.edit(), pair[0]), pair[1]).apply();
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast_apply_mode"));
            idle();
            show(97382);
            seen.append(text(R.id.text_temperature)).append(' ');
        }
        // The unset case with no language follows the device language (English here).
        assertEquals("30.0°C 86.0°F 30.0°C 86.0°F ", seen.toString());
    }

    /** Delivers the next start of the function widget service (a button's PendingIntent) to the running one. */
    private void deliver(NotificationFunctionWidgetService service) {
        service.onStartCommand(started(NotificationFunctionWidgetService.class), 0, 2);
        show(56742);
    }

    private Object filter(int id) {
        return ((ImageView) view.findViewById(id)).getColorFilter();
    }

    @Test
    public void functionWidgetButtonsOpenScreensAndToggleWifiAndFlashlight() {
        ServiceController<NotificationFunctionWidgetService> controller =
                Robolectric.buildService(NotificationFunctionWidgetService.class).create().startCommand(0, 1);
        NotificationFunctionWidgetService service = controller.get();
        show(56742);
        assertEquals(OptimizeCleanActivity.class.getName(), name(tap(R.id.layout_optimize)));
        assertEquals(MainActivity.Tab.MODE, tap(R.id.layout_modes).getSerializableExtra("key_initial_tab"));
        assertEquals(CleanerPromotionActivity.class.getName(), name(tap(R.id.layout_cleanup)));
        assertEquals(NotificationWidgetSettingActivity.class.getName(), name(tap(R.id.layout_theme)));

        DeviceSetting.setWifiEnabled(app, false);
        tap(R.id.layout_wifi);
        deliver(service);
        assertTrue(DeviceSetting.getWifiEnabled(app));
        assertEquals(green(), filter(R.id.image_wifi));

        // Without the camera permission the flashlight asks for it first, then toggles once granted.
        tap(R.id.layout_flashlight);
        deliver(service);
        Intent ask = shadowOf(app).getNextStartedActivity();
        RequestCameraPermissionActivity activity = Robolectric.buildActivity(RequestCameraPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        deliver(service);
        assertEquals(green(), filter(R.id.image_flashlight));
        tap(R.id.layout_flashlight);
        deliver(service);
        assertFalse(green().equals(filter(R.id.image_flashlight)));
        controller.destroy();
        assertNull(show(56742));
    }

    private PorterDuffColorFilter green() {
        return new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.green), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void settingScreenSwitchesThemeAndEachWidget() {
        NotificationFunctionWidgetService service =
                Robolectric.buildService(NotificationFunctionWidgetService.class).create().startCommand(0, 1).get();
        View root = Robolectric.buildActivity(NotificationWidgetSettingActivity.class,
                NotificationWidgetSettingActivity.newInstance(app)).setup().get().findViewById(R.id.view_root);
        root.findViewById(R.id.layout_check_widget_remain).performClick();
        assertTrue(BatteryPrefManager.isShowNotificationRemainWidget(prefs));
        started(NotificationRemainWidgetService.class);
        root.findViewById(R.id.layout_check_widget_function).performClick();
        assertTrue(BatteryPrefManager.isShowNotificationFunctionWidget(prefs));
        started(NotificationFunctionWidgetService.class);

        root.findViewById(R.id.image_theme_white).performClick();
        assertEquals(BatteryPrefManager.NotificationWidgetTheme.WHITE, BatteryPrefManager.getNotificationWidgetTheme(prefs));
        started(NotificationRemainWidgetService.class);
        // The running function widget, started again by the theme change, takes the white layout.
        deliver(service);
        assertEquals(R.layout.view_notification_widget_function_white, show(56742).contentView.getLayoutId());

        root.findViewById(R.id.layout_check_widget_remain).performClick();
        assertFalse(BatteryPrefManager.isShowNotificationRemainWidget(prefs));
        assertEquals(NotificationRemainWidgetService.class.getName(), name(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void firstViewPromptOnStartsTheRemainWidgetAndOffDoesNot() {
        // The application shows the prompt on its first launch.
        show(47570);
        Intent on = tap(R.id.text_on);
        Intent off = tap(R.id.text_off);
        Robolectric.buildActivity(NotificationWidgetSettingActivity.class, off).setup();
        assertEquals(app.getString(R.string.notification_widget_off), ShadowToast.getTextOfLatestToast());
        assertFalse(BatteryPrefManager.isShowNotificationRemainWidget(prefs));
        assertFalse(BatteryPrefManager.isShowNotificationFirstView(prefs));
        assertNull(show(47570));

        Robolectric.buildActivity(NotificationWidgetSettingActivity.class, on).setup();
        assertEquals(app.getString(R.string.notification_widget_on), ShadowToast.getTextOfLatestToast());
        assertTrue(BatteryPrefManager.isShowNotificationRemainWidget(prefs));
        started(NotificationRemainWidgetService.class);
    }
}

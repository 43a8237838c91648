package apps.ignisamerica.batterysaver.start;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import apps.ignisamerica.batterysaver.controller.activity.SplashActivity;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.controller.service.BatteryLogService;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.model.api.ControlApi;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import stubs.server.StandInServer;

import static apps.ignisamerica.batterysaver.TestHost.alarmOf;
import static apps.ignisamerica.batterysaver.TestHost.device;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's SplashActivity with the manifest's BatteryApplication. The tests run in name
 * order, so the first test's application is the stand-in server's only caller.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
    private static StandInServer server;
    private final BatteryApplication app = (BatteryApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void launchApiOnStandInServer() throws Exception {
        server = new StandInServer(StandInServer.DEFAULT_ROOT, 0).routeHttpHere();
        ControlApi.URL_A = "http://" + server.getAuthority() + "/usaapps/and_08bsaver2/control.json";
        ControlApi.URL_B = "http://" + server.getAuthority() + "/usaapps/and_08bsaver2/control-userb.json";
    }

    @AfterClass
    public static void closeServer() {
        server.close();
    }

    @Test
    public void applicationReadsTheBatteryArmsAlarmsStartsServicesAndCallsTheLaunchApi() throws Exception {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(app);
        assertNotNull(BatteryPrefManager.getABTestNavigation(pref));
        assertTrue(pref.getBoolean("pre_key_setting_plug_in_out_notification", false));

        Calendar nextHour = Calendar.getInstance();
        nextHour.add(Calendar.HOUR_OF_DAY, 1);
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        assertEquals(nextHour.getTimeInMillis(), alarmOf(BatteryLogService.class).getTriggerAtMs());
        assertEquals(System.currentTimeMillis() + 5 * 60000, alarmOf(BatteryCheckService.class).getTriggerAtMs(), 60000);

        assertEquals(ScreenSaverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        device(40, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(40, app.percent);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, app.plugged);
        assertEquals(30f, app.temperature, 0.01f);

        String path = BatteryPrefManager.getABTestGetJson(pref) == BatteryPrefManager.ABTestGetJson.B
                ? "/usaapps/and_08bsaver2/control-userb.json" : "/usaapps/and_08bsaver2/control.json";
        // Waits for the answer to be stored (300 min is the default interval), so it lands in this test only.
        for (int wait = 0; wait < 50 && BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref) == 300 * 60000L; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.getRequests(path).size());
        assertTrue(BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref) < 300 * 60000L);
    }

    @Test
    public void splashOpensTheMainScreenOfTheNavigationGroup() {
        device(64, 0);
        for (BatteryPrefManager.ABTestNavigation group : BatteryPrefManager.ABTestNavigation.values()) {
            navigation(group);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(splash.isFinishing());

            Intent main = shadowOf(splash).getNextStartedActivity();
            Class<?> expected = group == BatteryPrefManager.ABTestNavigation.A ? MainTabActivity.class : MainDrawerActivity.class;
            assertEquals(expected.getName(), main.getComponent().getClassName());
            TextView title = (TextView) Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), main)
                    .setup().get().findViewById(R.id.toolbar_title_1);
            assertEquals(app.getString(R.string.title_battery_saver__battery), title.getText().toString());
        }
    }
}

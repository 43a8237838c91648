package apps.ignisamerica.batterysaver.modes;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.receiver.ConnectChangeReceiver;
import apps.ignisamerica.batterysaver.controller.service.BatteryAppWidgetService;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.controller.service.BatteryLogService;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.controller.widget.BatteryAppWidget;
import apps.ignisamerica.batterysaver.model.database.BatteryLogDao;
import apps.ignisamerica.batterysaver.model.entity.BatteryLogEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.BatteryCheckAlermUtils;
import apps.ignisamerica.batterysaver.model.utils.BatteryLogAlermUtils;

import static apps.ignisamerica.batterysaver.TestHost.alarmOf;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BatteryLogService on its hourly alarm, ConnectChangeReceiver, StartupUpdateReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class BatteryLogAndReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);

    @Before
    public void setUp() {
        BatteryLogAlermUtils.cancelAlerm(context);
        BatteryCheckAlermUtils.cancelAlerm(context);
        app.clearStartedServices();
    }

    private static BatteryLogEntity log(long time) {
        BatteryLogEntity log = new BatteryLogEntity();
        log.setTime(time);
        log.setLevel(90);
        log.setPresent(true);
        return log;
    }

    @Test
    public void batteryLogRowPerRunOlderThanSixDaysRemoved() {
        SQLiteDatabase db = new BatterySQLiteHelper(context).getWritableDatabase();
        BatteryLogDao dao = new BatteryLogDao(db);
        Calendar hour = Calendar.getInstance();   // the run's row is stamped with the hour it ran in
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        Calendar sixDaysAgo = (Calendar) hour.clone();
        sixDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        sixDaysAgo.add(Calendar.DAY_OF_MONTH, -6);
        long kept = sixDaysAgo.getTimeInMillis();
        dao.insert(log(kept - 3600000L));
        dao.insert(log(kept));
        battery(42, BatteryManager.BATTERY_PLUGGED_USB, 300);

        Robolectric.buildIntentService(BatteryLogService.class, BatteryLogService.newInstance(context)).create().handleIntent();

        assertEquals(2, dao.selectAll().size());
        assertNull(dao.selectByTime(kept - 3600000L));
        assertNotNull(dao.selectByTime(kept));
        BatteryLogEntity row = dao.selectByTime(hour.getTimeInMillis());
        assertEquals(Integer.valueOf(42), row.getLevel());
        assertEquals(Integer.valueOf(BatteryManager.BATTERY_PLUGGED_USB), row.getPlugged());
        assertEquals(Integer.valueOf(4100), row.getVoltage());
        hour.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(hour.getTimeInMillis(), alarmOf(BatteryLogService.class).getTriggerAtMs());
    }

    @Test
    public void batteryLogAlarmReArmedEvenWithoutABatteryReading() {
        Robolectric.buildIntentService(BatteryLogService.class, BatteryLogService.newInstance(context)).create().handleIntent();
        assertNotNull(alarmOf(BatteryLogService.class));
    }

    private ConnectChangeReceiver plug(String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (BroadcastReceiver receiver : app.getReceiversForIntent(intent)) {
            if (receiver instanceof ConnectChangeReceiver) {
                return (ConnectChangeReceiver) receiver;
            }
        }
        throw new AssertionError("ConnectChangeReceiver not registered for " + action);
    }

    private static String toastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void plugInShowsChargeTimeAndPlugOutTimeLeft() {
        battery(40, BatteryManager.BATTERY_PLUGGED_AC, 300);
        plug(Intent.ACTION_POWER_CONNECTED);
        Integer[] charge = BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_AC, 40);
        assertEquals(charge[0] + ":" + charge[1], toastText(R.id.text_estimate_hour) + ":" + toastText(R.id.text_estimate_min));

        battery(40, 0, 300);
        plug(Intent.ACTION_POWER_DISCONNECTED);
        Integer[] left = BatteryCalc.getBatteryRemainTime(context, 40, 100, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);
        assertEquals(left[0] + ":" + left[1], toastText(R.id.text_timeleft_hour) + ":" + toastText(R.id.text_timeleft_min));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void plugSoundWhenSetEvenWithTheToastOff() {
        BatteryPrefManager.putIsShowPlugInOutNotification(pref.edit(), false).apply();
        BatteryPrefManager.putIsEnableSound(pref.edit(), true).apply();
        battery(40, BatteryManager.BATTERY_PLUGGED_AC, 300);
        ConnectChangeReceiver receiver = plug(Intent.ACTION_POWER_CONNECTED);
        ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(receiver, "soundPool"));
        sound.notifyResourceLoaded(R.raw.pluginandout, true);
        assertTrue(sound.wasResourcePlayed(R.raw.pluginandout));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private Set<String> startedServices() {
        Set<String> started = new HashSet<>();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
        }
        return started;
    }

    @Test
    public void bootReArmsAlarmsAndRestartsTheServicesThePrefsAsk() {
        BatteryPrefManager.putIsShowNotificationRemainWidget(pref.edit(), true).apply();
        BatteryPrefManager.putIsShowNotificationFunctionWidget(pref.edit(), true).apply();
        BatteryPrefManager.putIsEnableScreenSaver(pref.edit(), true).apply();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(alarmOf(BatteryLogService.class));
        assertNotNull(alarmOf(BatteryCheckService.class));
        Set<String> expected = new HashSet<>();
        for (Class<?> service : new Class<?>[]{NotificationRemainWidgetService.class, NotificationFunctionWidgetService.class, ScreenSaverService.class}) {
            expected.add(service.getName().substring(context.getPackageName().length()));
        }
        assertEquals(expected, startedServices());
        assertNotNull(shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(47570));
    }

    @Test
    public void updateWithEveryPrefOffStartsOnlyThePlacedWidgetsService() {
        BatteryPrefManager.putIsEnableScreenSaver(pref.edit(), false).apply();
        BatteryPrefManager.putIsShowNotificationFirstView(pref.edit(), false).apply();
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(BatteryAppWidget.class, R.layout.widget_battery_info);
        app.clearStartedServices();
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(alarmOf(BatteryCheckService.class));
        assertEquals(BatteryAppWidgetService.class.getName().substring(context.getPackageName().length()),
                String.join(",", startedServices()));
    }
}

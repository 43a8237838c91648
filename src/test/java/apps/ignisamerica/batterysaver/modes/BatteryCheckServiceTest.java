package apps.ignisamerica.batterysaver.modes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;


import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.BatteryCheckAlermUtils;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import static apps.ignisamerica.batterysaver.TestHost.alarmOf;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.memoryFree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BatteryCheckService on its alarm applies the current schedule's mode and posts
 * its notices. Running apps come from TestHost's stand-ins for the device's /proc.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class})
public class BatteryCheckServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new BatterySQLiteHelper(context).getWritableDatabase();
    }

    /** One alarm run at the given battery %; the first run of all only records the level. */
    private BatteryCheckService run(int percent) {
        battery(percent, 0, 300);
        return Robolectric.buildIntentService(BatteryCheckService.class, BatteryCheckService.newInstance(context))
                .create().handleIntent().get();
    }

    private int timeout() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void batteryScheduleAppliedOnTheAlarmAndEndedWhenCharged() throws Exception {
        ScheduleBatteryDao dao = new ScheduleBatteryDao(db);
        ScheduleBatteryEntity low = dao.selectAll().get(0);   // seeded: under 30% deep sleep, above it balanced
        low.setIsEnable(true);
        dao.update(low);
        BatteryCheckAlermUtils.cancelAlerm(context);
        assertNull(alarmOf(BatteryCheckService.class));

        run(60);
        run(25);
        assertEquals(15000, timeout());
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__DEEP_SLEEP), BatteryPrefManager.getSelectedMode(pref));
        Notification notice = notifications.getNotification(BatteryCheckService.SCHEDULE_NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notification_schedule_title, low.getName()),
                notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BatteryCheckService.SCHEDULE_NOTIFICATION_KEY, opens(notice).getStringExtra("key_from"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(BatteryCheckService.class);
        long inFive = System.currentTimeMillis() + 5 * 60000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inFive) < 60000);

        run(50);
        assertEquals(30000, timeout());
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__BALANCED), BatteryPrefManager.getSelectedMode(pref));
        assertNull(BatteryPrefManager.getCurrentScheduleId(pref));
    }

    @Test
    public void timeScheduleAppliedOnceAndYieldsToABatterySchedule() throws Exception {
        BatteryPrefManager.putScheduleNotification(pref.edit(), false).apply();
        ScheduleTimeDao times = new ScheduleTimeDao(db);
        ScheduleTimeEntity allDay = times.selectAll().get(0);   // seeded night schedule, every day
        allDay.setStartTime(0L);
        allDay.setEndTime(86340000L);   // 23:59
        allDay.setStartModeId(ModeUtil.MODE_ID__DEFAULT);
        allDay.setIsEnable(true);
        times.update(allDay);

        run(80);
        run(80);
        assertEquals(60000, timeout());
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__DEFAULT), BatteryPrefManager.getSelectedMode(pref));
        assertNull(notifications.getNotification(BatteryCheckService.SCHEDULE_NOTIFICATION_ID));

        // Still inside the same schedule: the user's own change stays.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        run(80);
        assertEquals(120000, timeout());

        ScheduleBatteryDao batteries = new ScheduleBatteryDao(db);
        ScheduleBatteryEntity low = batteries.selectAll().get(0);
        low.setIsEnable(true);
        batteries.update(low);
        run(25);
        assertEquals(15000, timeout());
        assertEquals(BatteryPrefManager.ScheduleType.BATTERY, BatteryPrefManager.getCurrentScheduleType(pref));
    }

    private String text(Notification notice, int id) {
        return ((TextView) notice.contentView.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
    }

    private Intent opensOptimize(int id, String key) {
        Intent intent = opens(notifications.getNotification(id));
        assertEquals(OptimizeCleanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key_from"));
        return intent;
    }

    @Test
    public void memoryWarningWhenLowOnceAWhileAndNotWithACleaner() {
        memoryFree(10);
        run(50);
        run(50);
        opensOptimize(BatteryCheckService.MEMORY_NOTIFICATION_ID, BatteryCheckService.MEMORY_NOTIFICATION_KEY);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        run(50);
        assertNull(notifications.getNotification(BatteryCheckService.MEMORY_NOTIFICATION_ID));

        BatteryPrefManager.putBeforeMemoryOverUsedTimestamp(pref.edit(), 0).apply();
        app(context.getResources().getStringArray(R.array.cleaner_application_ids)[0], 0, 0);
        run(50);
        assertNull(notifications.getNotification(BatteryCheckService.MEMORY_NOTIFICATION_ID));
    }

    @Test
    public void batteryNoticeAtTheChosenThresholdsAndSoundAtFull() {
        run(25);
        run(20);
        Notification notice = notifications.getNotification(BatteryCheckService.BATTERY_NOTIFICATION_ID);
        assertEquals("20%", text(notice, R.id.text_battery_unit));
        assertEquals(BatteryCheckService.BATTERY_NOTIFICATION_KEY, opens(notice).getStringExtra("key_from"));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        run(55);   // crosses 30 and 50, which are not chosen by default
        assertNull(notifications.getNotification(BatteryCheckService.BATTERY_NOTIFICATION_ID));

        BatteryPrefManager.putIsEnableSound(pref.edit(), true).apply();
        BatteryCheckService service = run(100);
        assertEquals("100%", text(notifications.getNotification(BatteryCheckService.BATTERY_NOTIFICATION_ID), R.id.text_battery_unit));
        ShadowSoundPool sound = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(service, "soundPool"));
        sound.notifyResourceLoaded(R.raw.charge_complete, true);
        assertTrue(sound.wasResourcePlayed(R.raw.charge_complete));
    }

    @Test
    public void backgroundAppsNoticeFromTenRunningApps() {
        for (int i = 0; i < 10; i++) {
            app("com.example.app" + i, 1000 + i, 50);
        }
        run(50);
        run(50);
        assertEquals("10 apps are running in the background",
                notifications.getNotification(BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_ID).tickerText.toString());
        opensOptimize(BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_ID, BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_KEY);
        assertNull(notifications.getNotification(BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_ID));
    }

    @Test
    public void drainingAppNamedWhenItTakesOver40PercentButNotIfWhiteListed() {
        app("com.android.vending", 2000, 1200);   // white-listed, 55% of the CPU
        app("com.example.game", 2001, 1000);      // 45%
        app("com.example.mail", 2002, 0);
        run(50);
        run(50);
        Notification notice = notifications.getNotification(BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_ID);
        assertTrue(text(notice, R.id.text_summary).startsWith("game "));
        opensOptimize(BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_ID, BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_KEY);
        assertNull(notifications.getNotification(BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_ID));
    }
}

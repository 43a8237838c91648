/*
 * Runs one battery check each time the service is started, on the IntentService worker thread. It
 * reads the sticky battery broadcast, converts the reading to a percentage and compares it with
 * the percentage saved by the previous run. It then, in turn, shows memory, battery-level,
 * background-app and heavy-CPU-app notifications and switches modes according to battery and time
 * schedules. Preferences hold the previous percentage, the last-shown timestamps and the active
 * schedule between runs. showPercent and showText carry the chosen battery threshold from the
 * selection step to the notification step, and setAlerm is called from a finally block at the end
 * of every run.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.widget.RemoteViews;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCheckAlermUtils;
import apps.ignisamerica.batterysaver.model.utils.MemoryManager;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;
import apps.ignisamerica.batterysaver.model.utils.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * IntentService handles each start intent in turn on one background thread. The fields below
 * therefore keep their values between checks only for as long as this service instance lives.
 */
public class BatteryCheckService extends IntentService {
    /**
     * Ids for notify(). Posting again with the same id replaces the earlier notification of that
     * kind rather than stacking a new one.
     */
    public static final int BATTERY_NOTIFICATION_ID = 9299;
    public static final int MEMORY_NOTIFICATION_ID = 5555;
    public static final int SCHEDULE_NOTIFICATION_ID = 1024;
    public static final int BACKGROUND_APPS_NOTIFICATION_ID = 9670;
    public static final int BATTERY_DRAIN_APP_NOTIFICATION_ID = 234;
    /**
     * Passed to MainActivity or OptimizeCleanActivity when a notification is tapped, so the
     * activity is told which notification opened it.
     */
    public static final String BATTERY_NOTIFICATION_KEY = "battery_notification_key";
    public static final String MEMORY_NOTIFICATION_KEY = "memory_notification_key";
    public static final String SCHEDULE_NOTIFICATION_KEY = "schedule_notification_key";
    public static final String BACKGROUND_APPS_NOTIFICATION_KEY = "background_apps_notification_key";
    public static final String BATTERY_DRAIN_APP_NOTIFICATION_KEY = "battery_drain_app_notification_key";

    /**
     * Builds an explicit intent that targets this service; the caller still has to start it.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, BatteryCheckService.class);
    }

    /**
     * The class name is the name IntentService gives its worker thread.
     */
    public BatteryCheckService() {
        super(BatteryCheckService.class.getName());
    }

    /**
     * Built as part of instance construction, so each service instance owns one pool, which
     * finalize releases. It allows a single stream and plays with notification audio attributes.
     */
    private SoundPool soundPool = initSoundPool();
    /**
     * Stays null until the first charge-complete sound is loaded. After that it holds the
     * SoundPool sample id, so the sound is loaded only once per service instance.
     */
    private Integer chargeCompleteSoundId = null;

    /**
     * Written only by getBatteryNotificationPercent when a threshold matches, and read by
     * showBatteryNotification and processBatteryNotification. When nothing matches, the value from
     * the last match in this instance remains.
     */
    private int showPercent;
    private String showText;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception is printed and swallowed, and the finally block still runs. A failure in
        // one check therefore stops the later checks for this run but does not stop setAlerm.
        try {
            // Get battery status
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int currentLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int currentScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Level is scaled to a 0-100 value and the fraction is truncated, e.g. level 3 of
            // scale 4 gives 75, and level 45 of scale 100 gives 45.
            int currentPercent = (int) (((float) currentLevel / (float) currentScale) * 100.0f);

            Calendar calendar = Calendar.getInstance();
            // Milliseconds since midnight, built from hour and minute only, with seconds dropped.
            // For example, 14:30 gives 14*3,600,000 + 30*60,000 = 52,200,000.
            long currentTimestampOfDay = TimeUnit.HOURS.toMillis(calendar.get(Calendar.HOUR_OF_DAY))
                    + TimeUnit.MINUTES.toMillis(calendar.get(Calendar.MINUTE));
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // A reading of 0 (or below) skips everything, including saving, so the stored previous
            // percentage is left as it was.
            if (0 < currentPercent) {
                SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
                int beforePercent = BatteryPrefManager.getBeforeBatteryPercent(pref);

                // -1 means no earlier reading has been stored. The first run therefore only saves
                // the percentage, and the threshold and schedule checks start on the next run,
                // when there is a value to compare against.
                if (beforePercent != -1) {

                    // Process memory notification
                    processMemoryNotification();

                    // Process battery notification
                    processBatteryNotification(currentPercent, beforePercent);

                    // Process Schedule
                    processSchedule(currentPercent, dayOfWeek, currentTimestampOfDay);

                    // Process background Apps count
                    processBackgroundAppsCount();

                    // Process battery drain app checker
                    processBatteryDrainAppChecker();
                }

                // Save before battery percent
                SharedPreferences.Editor edit = pref.edit();
                // Saved after all the checks, so each check compares against the previous run's
                // value. The next run will compare against this one.
                BatteryPrefManager.putBeforeBatteryPercent(edit, currentPercent);
                edit.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the checks succeeded, threw, or were skipped because the percentage was
            // 0.
            BatteryCheckAlermUtils.setAlerm(BatteryCheckService.this);
        }
    }

    /**
     * Releases the native SoundPool resources when the service object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        soundPool.release();
    }

    /**
     * Shows the low-memory notification at most once per configured interval. The notification is
     * suppressed while any app from the cleaner list is installed.
     */
    private void processMemoryNotification() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        boolean isEnable = BatteryPrefManager.isShowMemoryOverUsed(pref);
        // The conditions are checked cheapest first: the preference flag, then the interval, then
        // the memory reading, and the package-manager scan last.
        if (isEnable && isNotificationAllowTime() && isOverUseMemory() && !isCleanerInstalled()) {
            showMemoryNotification();
            SharedPreferences.Editor edit = pref.edit();
            // Recording the time only after a notification is shown restarts the interval that
            // isNotificationAllowTime checks.
            BatteryPrefManager.putBeforeMemoryOverUsedTimestamp(edit, System.currentTimeMillis());
            edit.apply();
        }
    }

    private boolean isNotificationAllowTime() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        // Allowed once the last shown time plus the interval has passed. For example, last shown
        // at 1,000,000 ms with a 3,600,000 ms interval allows the next one from 4,600,000 ms.
        long allowNotifyTimestamp = BatteryPrefManager.getBeforeMemoryOverUsedTimestamp(pref) + BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref);
        long currentTimestamp = System.currentTimeMillis();
        return allowNotifyTimestamp <= currentTimestamp;
    }

    private boolean isOverUseMemory() {
        long totalMemory = MemoryManager.getTotalMemory();
        long freeMemory = MemoryManager.getFreeMemory(BatteryCheckService.this);

        // True when 20% or less of memory is free. For example, 500 MB free of 3,000 MB is about
        // 0.167, which counts as over-used.
        return ((float) freeMemory / (float) totalMemory) <= 0.20f;
    }

    /**
     * Returns true as soon as one package id from the string array is installed. An empty array
     * gives false.
     */
    private boolean isCleanerInstalled() {
        boolean ret = false;

        String[] cleanerApplicationIds = getResources().getStringArray(R.array.cleaner_application_ids);
        for (String cleanerApplicationId : cleanerApplicationIds) {
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. Reaching the next line therefore means this one is present, and the
                // loop stops.
                getPackageManager().getApplicationInfo(cleanerApplicationId, PackageManager.GET_META_DATA);
                ret = true;
                break;

            } catch (PackageManager.NameNotFoundException e) {
                // Not installed, check next
            }
        }

        return ret;
    }

    private void showMemoryNotification() {
        LocaleManager.loadLocale(this);

        long totalMemory = MemoryManager.getTotalMemory();
        long freeMemory = MemoryManager.getFreeMemory(BatteryCheckService.this);
        // Percentage used, truncated from the free fraction. For example, 512 free of 2048 total
        // is 25% free, which gives 75.
        int usedRate = 100 - (int) (((float) freeMemory / (float) totalMemory) * 100f);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_notification_memory_warning);
        contentView.setTextViewText(R.id.text_title_1, getString(R.string.notification_memory_title_1));
        contentView.setTextViewText(R.id.text_title_2, getString(R.string.notification_memory_title_2));
        contentView.setTextViewText(R.id.text_memory_usage, getString(R.string.notification_memory_content, usedRate));
        contentView.setTextViewText(R.id.button_save, getString(R.string.notification_memory_action));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryCheckService.this);
        builder.setContent(contentView);
        builder.setTicker(getString(R.string.notification_memory_title_1) + " " + getString(R.string.notification_memory_title_2));
        builder.setSmallIcon(R.drawable.icon_notification_memorywarning_small);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        Intent homeIntent = OptimizeCleanActivity.newInstance(this, MEMORY_NOTIFICATION_KEY);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap and button PendingIntents wrap identical intents, so distinct request codes
        // (3347 and 8111) keep them as two separate PendingIntents. FLAG_CANCEL_CURRENT replaces
        // any earlier one with the same code.
        PendingIntent homePendIntent = PendingIntent.getActivity(this, 3347, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(homePendIntent);

        Intent optimizeIntent = OptimizeCleanActivity.newInstance(this, MEMORY_NOTIFICATION_KEY);
        optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent optimizePendIntent = PendingIntent.getActivity(this, 8111, optimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The button inside the custom layout gets its own click target, separate from the tap on
        // the notification body.
        contentView.setOnClickPendingIntent(R.id.button_save, optimizePendIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(MEMORY_NOTIFICATION_ID, builder.build());

        // Tracking
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker());
        // Each notification type records a "Shown" event with its own category string.
        trackManager.trackEvent("BatteryDraining", "Notification", "Shown");
    }

    /**
     * The selection step must run first, because it fills showPercent and showText, which
     * showBatteryNotification reads.
     */
    private void processBatteryNotification(int currentPercent, int beforePercent) {
        if (getBatteryNotificationPercent(currentPercent, beforePercent)) {
            showBatteryNotification();
        }

        // The sound depends on showPercent being 100, not on whether a notification was shown in
        // this run.
        if (showPercent == 100 && isEnableSound()) {
            playChargeCompleteSound();
        }
    }

    /**
     * Checks thresholds from 100 down to 10 and stops at the first one that was crossed and is
     * enabled in the user's set. For example, a jump from 45 to 72 crosses both 50 and 70, and 70
     * is chosen if it is enabled. If 70 is not enabled, 50 is chosen instead.
     */
    public boolean getBatteryNotificationPercent(int currentPercent, int beforePercent) {
        boolean isShow = false;
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        Set<String> batteryNotification = BatteryPrefManager.getBatteryNotification(this, pref);
        if (isNotifyEnabledCheck(beforePercent, currentPercent, 100) && batteryNotification.contains(getString(R.string.key_pref_charge_100))) {
            isShow = true;
            showPercent = 100;
            showText = getString(R.string.notification_battery_content_100);
        } else if (isNotifyEnabledCheck(beforePercent, currentPercent, 70) && batteryNotification.contains(getString(R.string.key_pref_charge_70))) {
            isShow = true;
            showPercent = 70;
            showText = getString(R.string.notification_battery_content_70);
        } else if (isNotifyEnabledCheck(beforePercent, currentPercent, 50) && batteryNotification.contains(getString(R.string.key_pref_charge_50))) {
            isShow = true;
            showPercent = 50;
            showText = getString(R.string.notification_battery_content_50);
        } else if (isNotifyEnabledCheck(beforePercent, currentPercent, 30) && batteryNotification.contains(getString(R.string.key_pref_charge_30))) {
            isShow = true;
            showPercent = 30;
            showText = getString(R.string.notification_battery_content_30);
        } else if (isNotifyEnabledCheck(beforePercent, currentPercent, 20) && batteryNotification.contains(getString(R.string.key_pref_charge_20))) {
            isShow = true;
            showPercent = 20;
            showText = getString(R.string.notification_battery_content_20);
        } else if (isNotifyEnabledCheck(beforePercent, currentPercent, 10) && batteryNotification.contains(getString(R.string.key_pref_charge_10))) {
            isShow = true;
            showPercent = 10;
            showText = getString(R.string.notification_battery_content_10);
        }
        return isShow;
    }

    /**
     * True when the level crossed the target between two readings, in either direction.
     */
    private boolean isNotifyEnabledCheck(int beforePercent, int currentPercent, int targetPercent) {
        // Rising case: the previous value is below the target and the current value has reached
        // it, e.g. 65 to 72 for target 70. Falling case: the previous value is above the target
        // and the current value is at or below it, e.g. 25 to 20 for target 20. A previous value
        // equal to the target matches neither case, so staying at 70 does not repeat the
        // notification.
        return (beforePercent < targetPercent && targetPercent <= currentPercent) || (targetPercent < beforePercent && currentPercent <= targetPercent);
    }

    private void showBatteryNotification() {
        LocaleManager.loadLocale(this);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_notification_battery_percentage);
        contentView.setTextViewText(R.id.text_battery_title, getString(R.string.notification_battery_title));
        // per_unit formats the selected threshold, not the exact current percentage.
        contentView.setTextViewText(R.id.text_battery_unit, getString(R.string.per_unit, showPercent));
        contentView.setTextViewText(R.id.text_content, showText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryCheckService.this);
        builder.setContent(contentView);

        builder.setTicker(getString(R.string.battery) + " " + getString(R.string.per_unit, showPercent));
        builder.setSmallIcon(R.drawable.icon_notification_batterypercentage_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Intent homeIntent = MainActivity.newInstance(this, BATTERY_NOTIFICATION_KEY);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 9299 is distinct from the codes used by the other notifications, so
        // FLAG_CANCEL_CURRENT here does not replace their PendingIntents.
        PendingIntent homePendIntent = PendingIntent.getActivity(this, 9299, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(homePendIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(BATTERY_NOTIFICATION_ID, builder.build());

        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker());
        trackManager.trackEvent("BatteryPercentile", "Notification", "Shown");

    }

    private SoundPool initSoundPool() {
        @SuppressWarnings("deprecation")
        SoundPool pool;
        // Below Lollipop, the deprecated constructor plays on the notification stream. From
        // Lollipop on, the builder sets notification usage and sonification content type instead.
        // Both versions allow a single stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        } else {
            AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            pool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(1).build();
        }
        return pool;
    }

    public boolean isEnableSound() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        return BatteryPrefManager.isEnableSound(pref);
    }

    /**
     * SoundPool.load is asynchronous, so the first play is deferred to the load-complete listener.
     * Later calls reuse the cached id and play at once at full volume, without looping and at
     * normal rate.
     */
    private void playChargeCompleteSound() {
        if (chargeCompleteSoundId == null) {
            chargeCompleteSoundId = soundPool.load(this, R.raw.charge_complete, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(chargeCompleteSoundId, 1, 1, 0, 0, 1);
                }
            });
        } else {
            soundPool.play(chargeCompleteSoundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Battery schedules take priority: a time schedule is only looked up when no battery schedule
     * matches the current percentage. A schedule's start mode is applied only when the matching
     * schedule differs in type or id from the stored one, so repeated runs inside the same
     * schedule change nothing. When neither kind matches and a schedule is stored, its end mode is
     * applied and the stored id and type are cleared.
     */
    private void processSchedule(int currentPercent, int dayOfWeek, long currentTimestampOfDay) {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.ScheduleType currentScheduleType = BatteryPrefManager.getCurrentScheduleType(pref);
        Integer currentScheduleId = BatteryPrefManager.getCurrentScheduleId(pref);

        List<ScheduleBatteryEntity> scheduleBatteryList = getScheduleBatteryList();
        ScheduleBatteryEntity scheduleBattery = ScheduleUtil.getCurrentBatterySchedule(currentPercent, scheduleBatteryList);
        if (scheduleBattery != null) {
            // If BATTERY schedule is start, apply schedule
            if (currentScheduleType != BatteryPrefManager.ScheduleType.BATTERY || !scheduleBattery.getId().equals(currentScheduleId)) {
                ModeEntity appliedMode = applyMode(scheduleBattery.getStartModeId());
                if (BatteryPrefManager.getScheduleNotification(pref)) {
                    showScheduleNotification(scheduleBattery);
                }
                BatteryPrefManager.putCurrentScheduleId(edit, scheduleBattery.getId());
                BatteryPrefManager.putCurrentScheduleType(edit, BatteryPrefManager.ScheduleType.BATTERY);
                // If the start mode id is not found among the modes, the schedule is still
                // recorded as current, but the selected-mode preference is left unchanged.
                if (appliedMode != null) {
                    BatteryPrefManager.putSelectedMode(edit, appliedMode.getId());
                }
                // The editor is applied only in branches that change the stored state.
                edit.apply();
            }
        } else {
            List<ScheduleTimeEntity> scheduleTimeList = getScheduleTimeList();
            ScheduleTimeEntity scheduleTime = ScheduleUtil.getCurrentTimeSchedule(this, dayOfWeek, currentTimestampOfDay, scheduleTimeList);
            if (scheduleTime != null) {
                // If TIME schedule is start, apply schedule
                if (currentScheduleType != BatteryPrefManager.ScheduleType.TIME || !scheduleTime.getId().equals(currentScheduleId)) {
                    ModeEntity appliedMode = applyMode(scheduleTime.getStartModeId());
                    if (BatteryPrefManager.getScheduleNotification(pref)) {
                        showScheduleNotification(scheduleTime);
                    }
                    BatteryPrefManager.putCurrentScheduleId(edit, scheduleTime.getId());
                    BatteryPrefManager.putCurrentScheduleType(edit, BatteryPrefManager.ScheduleType.TIME);
                    if (appliedMode != null) {
                        BatteryPrefManager.putSelectedMode(edit, appliedMode.getId());
                    }
                    edit.apply();
                }
            } else {
                // If current schedule is end, apply its end mode
                if (currentScheduleId != null) {
                    // The end mode is looked up in the list of the stored schedule type. If that
                    // schedule has since been deleted, no mode is applied, but the stored schedule
                    // is still cleared below.
                    ModeEntity appliedMode = null;

                    if (currentScheduleType == BatteryPrefManager.ScheduleType.BATTERY) {
                        for (ScheduleBatteryEntity schedule : scheduleBatteryList) {
                            if (schedule.getId().equals(currentScheduleId)) {
                                appliedMode = applyMode(schedule.getEndModeId());
                                break;
                            }
                        }
                    } else if (currentScheduleType == BatteryPrefManager.ScheduleType.TIME) {
                        for (ScheduleTimeEntity schedule : scheduleTimeList) {
                            if (schedule.getId().equals(currentScheduleId)) {
                                appliedMode = applyMode(schedule.getEndModeId());
                                break;
                            }
                        }
                    }

                    // Clearing both values lets the same schedule be applied again the next time
                    // it matches.
                    BatteryPrefManager.putCurrentScheduleId(edit, null);
                    BatteryPrefManager.putCurrentScheduleType(edit, null);
                    if (appliedMode != null) {
                        BatteryPrefManager.putSelectedMode(edit, appliedMode.getId());
                    }
                    edit.apply();
                }
            }
        }
    }

    /**
     * Applies the first mode whose id equals modeId and returns it, or returns null when no mode
     * matches. getModeList opens the database for every call.
     */
    private ModeEntity applyMode(int modeId) {
        List<ModeEntity> modeList = getModeList();
        for (ModeEntity entity : modeList) {
            if (entity.getId().equals(modeId)) {
                ModeUtil.applyMode(this, entity);
                return entity;
            }
        }
        return null;
    }

    /**
     * Opens, reads and closes the database on each call. Only a locked database is caught, and in
     * that case the method returns the empty list it started with.
     */
    private List<ScheduleTimeEntity> getScheduleTimeList() {
        // Collections.emptyList is immutable. Callers here only iterate the result.
        List<ScheduleTimeEntity> scheduleList = Collections.emptyList();

        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(BatteryCheckService.this);
            db = dbHelper.getReadableDatabase();
            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            scheduleList = scheduleTimeDao.selectAll();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return scheduleList;
    }

    private List<ScheduleBatteryEntity> getScheduleBatteryList() {
        List<ScheduleBatteryEntity> scheduleList = Collections.emptyList();

        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(BatteryCheckService.this);
            db = dbHelper.getReadableDatabase();
            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            scheduleList = scheduleBatteryDao.selectAll();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return scheduleList;
    }

    /**
     * Returns the stored modes followed by three built-in modes, so a schedule can refer to the
     * deep-sleep, balanced or default mode even if they are not stored in the table.
     */
    private List<ModeEntity> getModeList() {
        List<ModeEntity> modeList = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(BatteryCheckService.this);
            db = dbHelper.getReadableDatabase();
            ModeDao modeDao = new ModeDao(db);
            modeList = modeDao.selectAll();
            modeList.add(ModeUtil.createDeepSleepMode(BatteryCheckService.this));
            modeList.add(ModeUtil.createBalancedMode(BatteryCheckService.this));
            modeList.add(ModeUtil.createDefaultMode(BatteryCheckService.this));
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            // A locked database yields an empty list, without even the built-in modes. applyMode
            // then finds nothing and returns null.
            modeList = new ArrayList<>();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return modeList;
    }

    /**
     * Takes a ScheduleEntity, so the same notification serves both battery and time schedules,
     * using only the schedule's name.
     */
    private void showScheduleNotification(ScheduleEntity schedule) {
        LocaleManager.loadLocale(this);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryCheckService.this);
        builder.setContentTitle(getString(R.string.notification_schedule_title, schedule.getName()));
        builder.setContentText(getString(R.string.notification_schedule_content, schedule.getName()));
        builder.setTicker(getString(R.string.notification_schedule_content, schedule.getName()));
        builder.setSmallIcon(R.drawable.icon_notification_modechange_small);
        builder.setColor(Color.parseColor("#2198cc"));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Intent homeIntent = MainActivity.newInstance(this, SCHEDULE_NOTIFICATION_KEY);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1024 matches SCHEDULE_NOTIFICATION_ID, which keeps it distinct from the
        // other notifications' PendingIntents.
        PendingIntent homePendIntent = PendingIntent.getActivity(this, 1024, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(homePendIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(SCHEDULE_NOTIFICATION_ID, builder.build());

        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker());
        trackManager.trackEvent("StartedMode", "Notification", "Shown");
    }

    /**
     * Shows the many-apps notification when more than the configured interval has passed since it
     * was last shown and at least 10 apps are running after filtering. The timestamp is updated
     * only when the notification is shown, so a run with fewer apps does not restart the interval.
     * For example, with a 3-hour interval and a last notification 2 hours ago, nothing is checked.
     */
    private void processBackgroundAppsCount() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        boolean isEnable = BatteryPrefManager.isShowBackgroundAppsNotification(pref);
        if (isEnable) {
            long beforeBackgroundAppsNotifyTimestamp = BatteryPrefManager.getBeforeBackgroundAppsNotifyTimestamp(pref);
            long backgroundAppsNotifyInterval = BatteryPrefManager.getBackgroundAppsNotifyIntervalMillSeconds(pref);

            if (backgroundAppsNotifyInterval < System.currentTimeMillis() - beforeBackgroundAppsNotifyTimestamp) {
                List<PackageInfoEntity> runningApps = getRunningApps();
                // The threshold of 10 also guarantees the six entries that
                // showBackgroundAppsNotification reads by index.
                if (10 <= runningApps.size()) {
                    showBackgroundAppsNotification(runningApps);

                    SharedPreferences.Editor edit = pref.edit();
                    BatteryPrefManager.putBeforeBackgroundAppsNotifyTimestamp(edit, System.currentTimeMillis());
                    edit.apply();
                }
            }
        }
    }

    /**
     * Expects at least six apps in CPU order and shows the first six icons.
     */
    private void showBackgroundAppsNotification(List<PackageInfoEntity> runningApps) {
        LocaleManager.loadLocale(this);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_notification_background_apps);
        // The title is passed through Html.fromHtml, so any markup in the string resource is
        // rendered rather than shown as text. The title includes the total count, even though only
        // six icons are displayed.
        contentView.setTextViewText(R.id.text_title, Html.fromHtml(getString(R.string.notification_background_apps_title, runningApps.size())));
        contentView.setImageViewBitmap(R.id.image_app_1, iconOf(runningApps.get(0)));
        contentView.setImageViewBitmap(R.id.image_app_2, iconOf(runningApps.get(1)));
        contentView.setImageViewBitmap(R.id.image_app_3, iconOf(runningApps.get(2)));
        contentView.setImageViewBitmap(R.id.image_app_4, iconOf(runningApps.get(3)));
        contentView.setImageViewBitmap(R.id.image_app_5, iconOf(runningApps.get(4)));
        contentView.setImageViewBitmap(R.id.image_app_6, iconOf(runningApps.get(5)));
        contentView.setTextViewText(R.id.button_save, getString(R.string.notification_background_apps_action));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryCheckService.this);
        builder.setContent(contentView);

        builder.setTicker(Html.fromHtml(getString(R.string.notification_background_apps_title, runningApps.size())));
        builder.setSmallIcon(R.drawable.icon_notification_manyapps_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Intent homeIntent = OptimizeCleanActivity.newInstance(this, BACKGROUND_APPS_NOTIFICATION_KEY);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent homePendIntent = PendingIntent.getActivity(this, 9670, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(homePendIntent);

        Intent optimizeIntent = OptimizeCleanActivity.newInstance(this, BACKGROUND_APPS_NOTIFICATION_KEY);
        optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 9670 and 9671 keep the body tap and the button as separate PendingIntents,
        // even though their intents are identical.
        PendingIntent optimizePendIntent = PendingIntent.getActivity(this, 9671, optimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.button_save, optimizePendIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(BACKGROUND_APPS_NOTIFICATION_ID, builder.build());

        // Tracking
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker());
        trackManager.trackEvent("BackgroundApps", "Notification", "Shown");
    }

    /**
     * The app's icon as a bitmap; icons that are not bitmaps (adaptive icons) are drawn into one.
     */
    private Bitmap iconOf(PackageInfoEntity app) {
        Drawable icon = app.getApplicationInfo().loadIcon(getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no intrinsic size,
        // and createBitmap rejects sizes below 1. Clamping each side to at least 1 keeps the call
        // valid.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Loads all packages, keeps the running ones, drops white-listed ones through PackageInfoUtil,
     * and sorts the rest by CPU rate. Both notification checks use this same pipeline.
     */
    private ArrayList<PackageInfoEntity> getRunningApps() {
        ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(BatteryCheckService.this);
        packageInfoList = PackageInfoUtil.filterOnlyRunningApps(packageInfoList);
        return PackageInfoUtil.sortCpuRate(PackageInfoUtil.filterWhiteListApps(this, packageInfoList));
    }

    /**
     * Uses the same interval pattern as the background-apps check. A notification is shown, and
     * the timestamp updated, only when some running app uses more than 40% CPU and is not on
     * DefBattery.DEFAULT_WHITE_LIST.
     */
    private void processBatteryDrainAppChecker() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(BatteryCheckService.this);
        boolean isEnable = BatteryPrefManager.isShowBatteryDrainAppNotification(pref);
        if (isEnable) {
            long beforeBatteryDrainAppNotifyTimestamp = BatteryPrefManager.getBeforeBatteryDrainAppNotifyTimestamp(pref);
            long batteryDrainAppNotifyInterval = BatteryPrefManager.getBatteryDrainAppNotifyIntervalMillSeconds(pref);

            if (batteryDrainAppNotifyInterval < System.currentTimeMillis() - beforeBatteryDrainAppNotifyTimestamp) {
                PackageInfoEntity targetPackage = null;
                List<PackageInfoEntity> runningApps = getRunningApps();
                // Keeps the highest-CPU app above 40%, whatever the sort order. For example, with
                // apps at 55%, 62% (white-listed) and 48%, the 62% app is skipped and the 55% app
                // is chosen. On a tie, the first one seen stays, because the comparison is strict.
                for (PackageInfoEntity currentApp : runningApps) {

                    // Check CPU usage is over threshold and higher than current target
                    if (40.0f < currentApp.getCpuPercent()
                            && (null == targetPackage || targetPackage.getCpuPercent() < currentApp.getCpuPercent())) {

                        // Check default white app
                        boolean isContinue = false;
                        // The default white list is checked only for apps that already beat the
                        // current target, so most apps skip this loop.
                        for (int i = 0; i < DefBattery.DEFAULT_WHITE_LIST.length; i++) {
                            String defaultWhitePackageName = DefBattery.DEFAULT_WHITE_LIST[i];
                            if (defaultWhitePackageName.equals(currentApp.getPackageName())) {
                                isContinue = true;
                                break;
                            }
                        }

                        // A white-listed app never becomes the target, but an app after it can
                        // still be chosen if its CPU rate is higher than the current target.
                        if (!isContinue) {
                            targetPackage = currentApp;
                        }
                    }
                }

                if (null != targetPackage) {
                    showBatteryDrainAppNotification(targetPackage);

                    SharedPreferences.Editor edit = pref.edit();
                    BatteryPrefManager.putBeforeBatteryDrainAppNotifyTimestamp(edit, System.currentTimeMillis());
                    edit.apply();
                }
            }
        }
    }

    private void showBatteryDrainAppNotification(PackageInfoEntity app) {
        LocaleManager.loadLocale(this);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_notification_battery_drain_app);
        contentView.setTextViewText(R.id.text_title, getString(R.string.notification_battery_drain_app_title));
        // The app name is placed into the HTML-formatted content string and then rendered with
        // Html.fromHtml.
        contentView.setTextViewText(R.id.text_summary, Html.fromHtml(getString(R.string.notification_battery_drain_app_content, app.getName())));
        contentView.setTextViewText(R.id.button_save, getString(R.string.notification_battery_drain_app_action));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryCheckService.this);
        builder.setContent(contentView);

        builder.setTicker(getString(R.string.notification_battery_drain_app_title));
        builder.setSmallIcon(R.drawable.icon_notification_drainingapp_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Intent homeIntent = OptimizeCleanActivity.newInstance(this, BATTERY_DRAIN_APP_NOTIFICATION_KEY);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent homePendIntent = PendingIntent.getActivity(this, 234, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(homePendIntent);

        Intent optimizeIntent = OptimizeCleanActivity.newInstance(this, BATTERY_DRAIN_APP_NOTIFICATION_KEY);
        optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 234 and 235 separate the body tap from the button. 234 also matches
        // BATTERY_DRAIN_APP_NOTIFICATION_ID.
        PendingIntent optimizePendIntent = PendingIntent.getActivity(this, 235, optimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.button_save, optimizePendIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Reusing this id replaces an earlier heavy-app notification, so only the latest target
        // app is listed.
        manager.notify(BATTERY_DRAIN_APP_NOTIFICATION_ID, builder.build());

        // Tracking
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker());
        trackManager.trackEvent("PowerDrainingApp", "Notification", "Shown");
    }
}

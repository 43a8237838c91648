/*
 * Keeps the app's persisted settings and counters in one private SharedPreferences file, named by
 * DefBattery.PRE_NAME, through static get/put pairs, one pair per key. Readers take a
 * SharedPreferences and return a typed value with a built-in default. Writers take an Editor and
 * return it, so callers can chain several puts; nothing here commits or applies, so the caller
 * must do that afterwards or the changes are lost. Enum settings are stored as their int id and
 * turned back into constants by each enum's valueOf(int), which throws on an unknown id. Some
 * optional values report "never set" as null, found either with contains or with an
 * Integer.MIN_VALUE sentinel, and writing null removes the key.
 */
package apps.ignisamerica.batterysaver.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BatteryPrefManager {

    /**
     * The string values of these constants are the on-disk keys. Changing any string leaves data
     * saved under the old key unreachable, so readers fall back to their defaults.
     */
    private static final String NOTIFICATION_WIDGET_THEME = "notification_widget_theme";
    private static final String APP_LIST_SORT_MODE = "app_list_sort_mode";
    private static final String IS_OPTIMIZE_BRIGHTNESS = "is_optimize_brightness";
    private static final String IS_OPTIMIZE_SCREEN_LOCK = "is_optimize_screen_lock";
    private static final String IS_OPTIMIZE_WIFI = "is_optimize_wifi";
    private static final String IS_OPTIMIZE_BLUETOOTH = "is_optimize_bluetooth";
    private static final String IS_OPTIMIZE_AUTO_SYNC = "is_optimize_auto_sync";
    private static final String IS_USER_OPERATION_OPEN_DRAWER = "is_user_operation_open_drawer";
    private static final String OPTIMIZE_TIME = "optimize_time";
    private static final String CURRENT_SCHEDULE_TYPE = "current_schedule_type";
    private static final String CURRENT_SCHEDULE_ID = "current_schedule_id";
    private static final String OPTIMIZE_COUNT = "optimize_count";
    /**
     * Stored data lives under this exact string, which is not spelled like the constant name; it
     * must stay as it is for saved totals to be found.
     */
    private static final String OPTIMIZE_TOTAL_SAVED_TIME = "optimzie_total_saved_time";
    private static final String SELECTED_MODE = "selected_mode";
    private static final String BEFORE_BATTERY_PERCENT = "before_battery_percent";
    /**
     * The key text does not follow the constant's name; existing timestamps are stored under this
     * string, so it must not be renamed.
     */
    private static final String BEFORE_MEMORY_OVER_USED_TIMESTAMP = "pref_key_battery_dorain_title";
    private static final String BEFORE_BATTERY_DRAIN_APP_NOTIFY_TIMESTAMP = "pref_key_battery_app_notify_time";
    private static final String BEFORE_BACKGROUND_APPS_NOTIFY_TIMESTAMP = "pref_key_background_apps_notify_time";
    private static final String IS_SHOW_NOTIFICATION_REMAIN_WIDGET = "pre_key_setting_show_on_status_bar";
    private static final String IS_SHOW_NOTIFICATION_FUNCTION_WIDGET = "pre_key_setting_show_on_status_bar_function";
    private static final String IS_SHOW_NOTIFICATION_FIRST_VIEW = "pre_key_setting_show_on_status_bar_first_view";
    private static final String IS_SHOW_PLUG_IN_OUT_NOTIFICATION = "pre_key_setting_plug_in_out_notification";
    /**
     * Unlike most keys, this and the following public keys can be used by code outside this class
     * to refer to the same stored entry.
     */
    public static final String IS_SHOW_MEMORY_OVER_USED = "pref_key_key_battery_dorain";
    public static final String IS_SHOW_SCHEDULE_NOTIFICATION = "pre_key_setting_schedule_notification";
    public static final String IS_SHOW_BACKGROUND_APPS_NOTIFICATION = "pref_key_background_apps_notification";
    public static final String IS_SHOW_BATTERY_DRAIN_APP_NOTIFICATION = "pref_key_battery_drain_app_notification";
    private static final String MEMORY_NOTIFY_INTERVAL = "memory_notify_interval";
    private static final String BACKGROUND_APPS_NOTIFY_INTERVAL = "background_apps_notify_interval";
    private static final String BATTERY_DRAIN_APP_NOTIFY_INTERVAL = "battery_drain_app_notify_interval";
    private static final String OPTIMIZE_OPTION_VIEW_SETTINGS = "optimize_option_view_settings";
    public static final String IS_ENABLE_SCREEN_SAVER = "pref_key_setting_is_enable_screen_saver";


    /**
     * The keys from here on back the settings section further down, which includes the string-set
     * and plain-string values.
     */
    private static final String BATTERY_NOTIFICATION = "pref_battery_notification";
    private static final String TEMPERATURE_UNIT = "pref_temperature_unit";
    private static final String LANGUAGE_CODE = "pref_key_language_code";
    public static final String IS_ENABLE_SOUND = "pref_key_setting_is_enable_sound";
    private static final String IS_HIDE_SYSTEM_APPS = "is_hide_system_apps";

    /**
     * A/B test keys hold the chosen group's int id. An absent key is read back as null through the
     * Integer.MIN_VALUE sentinel in the matching getter.
     */
    private static final String AB_TEST_NAVIGATION ="ab_test_navigation";
    private static final String AB_TEST_OPTIMIZE_COMPLETE_AD_SIZE ="ab_test_optimize_complete_ad_size";

    private static final String AB_TEST_GET_JSON ="ab_test_type_get_json";
    /**
     * Still defined so the deprecated accessors below can read and write values stored under this
     * key.
     */
    @Deprecated
    private static final String AB_TEST_SCREEN_SAVER_DEFAULT = "ab_test_type_screen_saver_default";
    @Deprecated
    private static final String AB_TEST_OPTIMIZE_TOP_AD_SIZE = "ab_test_type";

    /**
     * Every accessor here expects a SharedPreferences or Editor taken from this file; one from any
     * other file would only ever return the defaults.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DefBattery.PRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false, so each optimize toggle starts off until it is written.
     */
    public static boolean isOptimizeBrightness(SharedPreferences pref) {
        return pref.getBoolean(IS_OPTIMIZE_BRIGHTNESS, false);
    }

    /**
     * Only stages the change on the editor; the caller still has to commit or apply it.
     */
    public static SharedPreferences.Editor putIsOptimizeBrightness(Editor edit, boolean isOptimize) {
        return edit.putBoolean(IS_OPTIMIZE_BRIGHTNESS, isOptimize);
    }

    public static boolean isOptimizeScreenLock(SharedPreferences pref) {
        return pref.getBoolean(IS_OPTIMIZE_SCREEN_LOCK, false);
    }

    public static SharedPreferences.Editor putIsOptimizeScreenLock(Editor edit, boolean isOptimize) {
        return edit.putBoolean(IS_OPTIMIZE_SCREEN_LOCK, isOptimize);
    }

    public static boolean isOptimizeWifi(SharedPreferences pref) {
        return pref.getBoolean(IS_OPTIMIZE_WIFI, false);
    }

    public static SharedPreferences.Editor putIsOptimizeWifi(Editor edit, boolean isOptimize) {
        return edit.putBoolean(IS_OPTIMIZE_WIFI, isOptimize);
    }

    public static boolean isOptimizeBluetooth(SharedPreferences pref) {
        return pref.getBoolean(IS_OPTIMIZE_BLUETOOTH, false);
    }

    public static SharedPreferences.Editor putIsOptimizeBluetooth(Editor edit, boolean isOptimize) {
        return edit.putBoolean(IS_OPTIMIZE_BLUETOOTH, isOptimize);
    }

    public static boolean isOptimizeAutoSync(SharedPreferences pref) {
        return pref.getBoolean(IS_OPTIMIZE_AUTO_SYNC, false);
    }

    public static SharedPreferences.Editor putIsOptimizeAutoSync(Editor edit, boolean isOptimize) {
        return edit.putBoolean(IS_OPTIMIZE_AUTO_SYNC, isOptimize);
    }

    /**
     * Defaults to true, unlike the optimize flags, so system apps count as hidden until the user
     * turns this off.
     */
    public static boolean isHideSystemApps(SharedPreferences pref) {
        return pref.getBoolean(IS_HIDE_SYSTEM_APPS, true);
    }

    public static SharedPreferences.Editor putIsHideSystemApps(Editor edit, boolean isHide) {
        return edit.putBoolean(IS_HIDE_SYSTEM_APPS, isHide);
    }


    /**
     * Reads the stored int and maps it back through AppListSortMode.valueOf(int). When the key is
     * absent, CPU_TIME's id 0 is used, so the result is CPU_TIME. A stored int that matches no
     * constant, such as 7, throws IllegalArgumentException.
     */
    public static AppListSortMode getAppListSortMode(SharedPreferences pref) {
        return AppListSortMode.valueOf(pref.getInt(APP_LIST_SORT_MODE, AppListSortMode.CPU_TIME.getId()));
    }

    /**
     * Passing null removes the key rather than storing an id, so the next read returns the
     * CPU_TIME default.
     */
    public static SharedPreferences.Editor putAppListSortMode(Editor edit, AppListSortMode sortMode) {
        return sortMode != null ? edit.putInt(APP_LIST_SORT_MODE, sortMode.getId()) :
                edit.remove(APP_LIST_SORT_MODE);
    }

    /**
     * Checks contains first so an unset key gives null instead of 0. Because of that check, the 0
     * passed to getInt is never what gets returned.
     */
    public static Integer getSelectedMode(SharedPreferences pref) {
        return (pref.contains(SELECTED_MODE)) ?
                pref.getInt(SELECTED_MODE, 0) : null;
    }

    /**
     * Null removes the key, which makes getSelectedMode return null again.
     */
    public static SharedPreferences.Editor putSelectedMode(Editor edit, Integer mode) {
        return mode != null ? edit.putInt(SELECTED_MODE, mode) :
                edit.remove(SELECTED_MODE);
    }


    /**
     * Returns -1 when nothing has been stored, so callers must treat -1 as "no earlier reading"
     * rather than as a percentage.
     */
    public static int getBeforeBatteryPercent(SharedPreferences pref) {
        return pref.getInt(BEFORE_BATTERY_PERCENT, -1);
    }

    public static SharedPreferences.Editor putBeforeBatteryPercent(Editor edit, int percent) {
        return edit.putInt(BEFORE_BATTERY_PERCENT, percent);
    }

    /**
     * Returns 0 when no timestamp has been written.
     */
    public static long getBeforeMemoryOverUsedTimestamp(SharedPreferences pref) {
        return pref.getLong(BEFORE_MEMORY_OVER_USED_TIMESTAMP, 0);
    }

    public static SharedPreferences.Editor putBeforeMemoryOverUsedTimestamp(Editor edit, long time) {
        return edit.putLong(BEFORE_MEMORY_OVER_USED_TIMESTAMP, time);
    }

    public static long getBeforeBackgroundAppsNotifyTimestamp(SharedPreferences pref) {
        return pref.getLong(BEFORE_BACKGROUND_APPS_NOTIFY_TIMESTAMP, 0);
    }

    public static SharedPreferences.Editor putBeforeBackgroundAppsNotifyTimestamp(Editor edit, long time) {
        return edit.putLong(BEFORE_BACKGROUND_APPS_NOTIFY_TIMESTAMP, time);
    }

    public static long getBeforeBatteryDrainAppNotifyTimestamp(SharedPreferences pref) {
        return pref.getLong(BEFORE_BATTERY_DRAIN_APP_NOTIFY_TIMESTAMP, 0);
    }

    public static SharedPreferences.Editor putBeforeBatteryDrainAppNotifyTimestamp(Editor edit, long time) {
        return edit.putLong(BEFORE_BATTERY_DRAIN_APP_NOTIFY_TIMESTAMP, time);
    }

    /**
     * Defaults to BOTH_OPTIONS, whose id is 2. A stored id outside 0 to 2 throws from
     * OptimizeOptionView.valueOf.
     */
    public static OptimizeOptionView getOptimizeOptionViewSettings(SharedPreferences pref) {
        return OptimizeOptionView.valueOf(pref.getInt(OPTIMIZE_OPTION_VIEW_SETTINGS, OptimizeOptionView.BOTH_OPTIONS.getId()));
    }

    /**
     * Null clears the key, so the next read gives BOTH_OPTIONS.
     */
    public static SharedPreferences.Editor putOptimizeOptionViewSettings(Editor edit, OptimizeOptionView viewKind) {
        return viewKind != null ? edit.putInt(OPTIMIZE_OPTION_VIEW_SETTINGS, viewKind.getId()) :
                edit.remove(OPTIMIZE_OPTION_VIEW_SETTINGS);
    }

    /**
     * The default is 300 * 60000 = 18,000,000 ms, which is 300 minutes. The product is computed as
     * a long and narrowed to int, and it fits easily under Integer.MAX_VALUE. Because the value is
     * stored as an int, an interval longer than about 24.8 days cannot be represented.
     */
    public static int getMemoryNotifyIntervalMillSeconds(SharedPreferences pref) {
        return pref.getInt(MEMORY_NOTIFY_INTERVAL, (int) (300 * TimeUnit.MINUTES.toMillis(1)));
    }

    public static SharedPreferences.Editor putMemoryNotifyIntervalMillSeconds(Editor edit, int interval) {
        return edit.putInt(MEMORY_NOTIFY_INTERVAL, interval);
    }

    /**
     * Same 18,000,000 ms default as the memory interval, kept under a separate key so each
     * notification can have its own spacing.
     */
    public static int getBackgroundAppsNotifyIntervalMillSeconds(SharedPreferences pref) {
        return pref.getInt(BACKGROUND_APPS_NOTIFY_INTERVAL, (int) (300 * TimeUnit.MINUTES.toMillis(1)));
    }

    public static SharedPreferences.Editor putBackgroundAppsNotifyIntervalMillSeconds(Editor edit, int interval) {
        return edit.putInt(BACKGROUND_APPS_NOTIFY_INTERVAL, interval);
    }

    /**
     * Same 300-minute default as above. The value is written by
     * putBatteryDrainNotifyIntervalMillSeconds, whose name differs from this getter's.
     */
    public static int getBatteryDrainAppNotifyIntervalMillSeconds(SharedPreferences pref) {
        return pref.getInt(BATTERY_DRAIN_APP_NOTIFY_INTERVAL, (int) (300 * TimeUnit.MINUTES.toMillis(1)));
    }

    /**
     * Writes the same key that getBatteryDrainAppNotifyIntervalMillSeconds reads, even though the
     * method names differ.
     */
    public static SharedPreferences.Editor putBatteryDrainNotifyIntervalMillSeconds(Editor edit, int interval) {
        return edit.putInt(BATTERY_DRAIN_APP_NOTIFY_INTERVAL, interval);
    }


    /**
     * Returns 0 when no optimize time has been stored.
     */
    public static long getOptimizeTime(SharedPreferences pref) {
        return pref.getLong(OPTIMIZE_TIME, 0);
    }

    public static SharedPreferences.Editor putOptimizeTime(Editor edit, long optimizeTime) {
        return edit.putLong(OPTIMIZE_TIME, optimizeTime);
    }

    /**
     * Returns null when no schedule type is stored. Because contains is checked first, TIME's id
     * never actually serves as a default. A stored id other than 0 or 1 throws from
     * ScheduleType.valueOf.
     */
    public static ScheduleType getCurrentScheduleType(SharedPreferences pref) {
        return (pref.contains(CURRENT_SCHEDULE_TYPE)) ?
                ScheduleType.valueOf(pref.getInt(CURRENT_SCHEDULE_TYPE, ScheduleType.TIME.getId())) : null;
    }

    /**
     * Null removes the key, which makes getCurrentScheduleType return null.
     */
    public static SharedPreferences.Editor putCurrentScheduleType(Editor edit, ScheduleType scheduleType) {
        return scheduleType != null ? edit.putInt(CURRENT_SCHEDULE_TYPE, scheduleType.getId()) :
                edit.remove(CURRENT_SCHEDULE_TYPE);
    }

    /**
     * Returns null when no schedule id is stored. The -1 default is never what gets returned,
     * because contains is checked first.
     */
    public static Integer getCurrentScheduleId(SharedPreferences pref) {
        return (pref.contains(CURRENT_SCHEDULE_ID)) ?
                pref.getInt(CURRENT_SCHEDULE_ID, -1) : null;
    }

    /**
     * Null removes the key, so the type and the id can each be cleared on their own; callers clear
     * both if they must stay in step.
     */
    public static SharedPreferences.Editor putCurrentScheduleId(Editor edit, Integer scheduleId) {
        return scheduleId != null ? edit.putInt(CURRENT_SCHEDULE_ID, scheduleId) :
                edit.remove(CURRENT_SCHEDULE_ID);
    }

    /**
     * Returns 0 until a count is written. Each write replaces the stored count rather than adding
     * to it, so callers read, add and put back.
     */
    public static int getOptimizeCount(SharedPreferences pref) {
        return pref.getInt(OPTIMIZE_COUNT, 0);
    }

    public static SharedPreferences.Editor putOptimizeCount(Editor edit, int optimizeCountQuantity) {
        return edit.putInt(OPTIMIZE_COUNT, optimizeCountQuantity);
    }

    /**
     * Stored as an int with a default of 0; as with the count, the caller writes the new total
     * rather than a delta.
     */
    public static int getOptimizeTotalSavedTime(SharedPreferences pref) {
        return pref.getInt(OPTIMIZE_TOTAL_SAVED_TIME, 0);
    }

    public static SharedPreferences.Editor putOptimizeTotalSavedTime(Editor edit, int totalSavedTime) {
        return edit.putInt(OPTIMIZE_TOTAL_SAVED_TIME, totalSavedTime);
    }

    /**
     * Defaults to false, so the remaining-time widget is not shown until it is enabled.
     */
    public static boolean isShowNotificationRemainWidget(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_NOTIFICATION_REMAIN_WIDGET, false);
    }

    public static SharedPreferences.Editor putIsShowNotificationRemainWidget(Editor edit,
                                                                             boolean isShow) {
        return edit.putBoolean(IS_SHOW_NOTIFICATION_REMAIN_WIDGET, isShow);
    }

    public static boolean isShowNotificationFunctionWidget(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_NOTIFICATION_FUNCTION_WIDGET, false);
    }

    public static SharedPreferences.Editor putIsShowNotificationFunctionWidget(Editor edit, boolean isShow) {
        return edit.putBoolean(IS_SHOW_NOTIFICATION_FUNCTION_WIDGET, isShow);
    }

    /**
     * Defaults to BLACK, whose id is 0. A stored id other than 0 or 1 throws from
     * NotificationWidgetTheme.valueOf.
     */
    public static NotificationWidgetTheme getNotificationWidgetTheme(SharedPreferences pref) {
        return NotificationWidgetTheme.valueOf(pref.getInt(NOTIFICATION_WIDGET_THEME, NotificationWidgetTheme.BLACK.getId()));
    }

    /**
     * widgetTheme must be non-null, since getId is called on it directly; there is no remove path
     * for this key.
     */
    public static SharedPreferences.Editor putNotificationWidgetTheme(Editor edit, NotificationWidgetTheme widgetTheme) {
        return edit.putInt(NOTIFICATION_WIDGET_THEME, widgetTheme.getId());
    }

    /**
     * Defaults to true and is read until it is written as false.
     */
    public static boolean isShowNotificationFirstView(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_NOTIFICATION_FIRST_VIEW, true);
    }

    public static SharedPreferences.Editor putIsShowNotificationFirstView(Editor edit,
                                                                          boolean isFirstView) {
        return edit.putBoolean(IS_SHOW_NOTIFICATION_FIRST_VIEW, isFirstView);
    }

    public static boolean isUserOperationOpenDrawer(SharedPreferences pref) {
        return pref.getBoolean(IS_USER_OPERATION_OPEN_DRAWER, false);
    }

    public static SharedPreferences.Editor putIsUserOperationOpenDrawer(Editor edit, boolean isOpenDrawer) {
        return edit.putBoolean(IS_USER_OPERATION_OPEN_DRAWER, isOpenDrawer);
    }

    /**
     * Uses Integer.MIN_VALUE as the "not stored" sentinel and returns null in that case. This
     * works only while no constant has MIN_VALUE as its id; the ids here are 0 and 1, and any
     * other stored int throws.
     */
    @Deprecated
    public static ABTestOptimizeTopAdSize getABTestOptimizeTopAdSize(SharedPreferences pref) {
        int id = pref.getInt(AB_TEST_OPTIMIZE_TOP_AD_SIZE, Integer.MIN_VALUE);
        return id != Integer.MIN_VALUE ? ABTestOptimizeTopAdSize.valueOf(id) : null;
    }

    @Deprecated
    public static SharedPreferences.Editor putABTestOptimizeTopAdSize(Editor edit, ABTestOptimizeTopAdSize testData) {
        return edit.putInt(AB_TEST_OPTIMIZE_TOP_AD_SIZE, testData.getId());
    }

    @Deprecated
    public static ABTestScreenSaverDefault getABTestScreenSaverDefault(SharedPreferences pref) {
        // Same sentinel scheme as the top-ad getter: null when no group is stored, otherwise A for
        // 0 or B for 1.
        int id = pref.getInt(AB_TEST_SCREEN_SAVER_DEFAULT, Integer.MIN_VALUE);
        return id != Integer.MIN_VALUE ? ABTestScreenSaverDefault.valueOf(id) : null;
    }

    @Deprecated
    public static SharedPreferences.Editor putABTestScreenSaverDefault(Editor edit, ABTestScreenSaverDefault testData) {
        return edit.putInt(AB_TEST_SCREEN_SAVER_DEFAULT, testData.getId());
    }

    /**
     * Returns null until a group is stored. After putABTestGetJson(edit, B) is committed, this
     * returns B, because id 1 maps back to B.
     */
    public static ABTestGetJson getABTestGetJson(SharedPreferences pref) {
        int id = pref.getInt(AB_TEST_GET_JSON, Integer.MIN_VALUE);
        return id != Integer.MIN_VALUE ? ABTestGetJson.valueOf(id) : null;
    }

    /**
     * The group id is written as an int. testData must not be null, because getId is called on it.
     */
    public static SharedPreferences.Editor putABTestGetJson(Editor edit, ABTestGetJson testData) {
        return edit.putInt(AB_TEST_GET_JSON, testData.getId());
    }

    /**
     * Same sentinel scheme: the MIN_VALUE default means nothing stored and gives null; 0 or 1 maps
     * to A or B.
     */
    public static ABTestOptimizeCompleteAdSize getABTestOptimizeCompleteAdSize(SharedPreferences pref) {
        int id = pref.getInt(AB_TEST_OPTIMIZE_COMPLETE_AD_SIZE, Integer.MIN_VALUE);
        return id != Integer.MIN_VALUE ? ABTestOptimizeCompleteAdSize.valueOf(id) : null;
    }

    /**
     * testData must be non-null; the written id is what the getter decodes.
     */
    public static SharedPreferences.Editor putABTestOptimizeCompleteAdSize(Editor edit, ABTestOptimizeCompleteAdSize testData) {
        return edit.putInt(AB_TEST_OPTIMIZE_COMPLETE_AD_SIZE, testData.getId());
    }

    /**
     * Null when no navigation group is stored; otherwise the stored 0 or 1 decodes to A or B.
     */
    public static ABTestNavigation getABTestNavigation(SharedPreferences pref) {
        int id = pref.getInt(AB_TEST_NAVIGATION, Integer.MIN_VALUE);
        return id != Integer.MIN_VALUE ? ABTestNavigation.valueOf(id) : null;
    }

    /**
     * testData must be non-null, and this method has no way to remove the key.
     */
    public static SharedPreferences.Editor putABTestNavigation(Editor edit, ABTestNavigation testData) {
        return edit.putInt(AB_TEST_NAVIGATION, testData.getId());
    }

    //---Setting---
    public static Set<String> getBatteryNotification(Context context, SharedPreferences pref) {
        // The default set is rebuilt from the R.array.default_charge_array resource on every call;
        // this is the only reason a Context is needed. SharedPreferences requires that the
        // returned set is not modified, so callers should copy it, change the copy and write the
        // copy back.
        Set<String> defaultSet = new HashSet<>(Arrays
                .asList(context.getResources().getStringArray(R.array.default_charge_array)));
        return pref.getStringSet(BATTERY_NOTIFICATION, defaultSet);
    }

    public static SharedPreferences.Editor putBatteryNotification(Editor edit, Set<String> set) {
        // Stores the whole set under one key and replaces any earlier set; it does not merge with
        // it.
        return edit.putStringSet(BATTERY_NOTIFICATION, set);
    }

    /**
     * Returns null when no language code has been saved, leaving the choice of a fallback to the
     * caller.
     */
    public static String getLanguageCode(SharedPreferences pref) {
        return pref.getString(LANGUAGE_CODE, null);
    }

    public static SharedPreferences.Editor putLanguageCode(Editor edit, String code) {
        return edit.putString(LANGUAGE_CODE, code);
    }

    /**
     * Returns null until a unit string has been saved.
     */
    public static String getTemperatureUnit(SharedPreferences pref) {
        return pref.getString(TEMPERATURE_UNIT, null);
    }

    public static SharedPreferences.Editor putTemperatureUnit(Editor edit, String unit) {
        return edit.putString(TEMPERATURE_UNIT, unit);
    }

    /**
     * Defaults to true, so plug-in and plug-out notifications are on until disabled.
     */
    public static boolean isShowPlugInOutNotification(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_PLUG_IN_OUT_NOTIFICATION, true);
    }

    public static SharedPreferences.Editor putIsShowPlugInOutNotification(Editor edit,
                                                                          boolean isShow) {
        return edit.putBoolean(IS_SHOW_PLUG_IN_OUT_NOTIFICATION, isShow);
    }

    /**
     * Defaults to true and reads the public IS_SHOW_MEMORY_OVER_USED key.
     */
    public static boolean isShowMemoryOverUsed(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_MEMORY_OVER_USED, true);
    }

    public static SharedPreferences.Editor putIsShowMemoryOverUsed(Editor edit,
                                                                   boolean isShow) {
        return edit.putBoolean(IS_SHOW_MEMORY_OVER_USED, isShow);
    }


    /**
     * Despite the get prefix this returns a boolean flag, which defaults to true.
     */
    public static boolean getScheduleNotification(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_SCHEDULE_NOTIFICATION, true);
    }

    public static SharedPreferences.Editor putScheduleNotification(Editor edit,
                                                                   boolean is_notification) {
        return edit.putBoolean(IS_SHOW_SCHEDULE_NOTIFICATION, is_notification);
    }

    /**
     * The screen saver counts as enabled until false is written.
     */
    public static boolean isEnableScreenSaver(SharedPreferences pref) {
        return pref.getBoolean(IS_ENABLE_SCREEN_SAVER, true);
    }

    public static SharedPreferences.Editor putIsEnableScreenSaver(Editor edit,
                                                                  boolean isEnable) {
        return edit.putBoolean(IS_ENABLE_SCREEN_SAVER, isEnable);
    }

    /**
     * Defaults to false, unlike most of the notification flags here.
     */
    public static boolean isEnableSound(SharedPreferences pref) {
        return pref.getBoolean(IS_ENABLE_SOUND, false);
    }

    public static SharedPreferences.Editor putIsEnableSound(Editor edit, boolean isEnable) {
        return edit.putBoolean(IS_ENABLE_SOUND, isEnable);
    }

    /**
     * Defaults to true.
     */
    public static boolean isShowBackgroundAppsNotification(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_BACKGROUND_APPS_NOTIFICATION, true);
    }

    public static SharedPreferences.Editor putIsShowBackgroundAppsNotification(Editor edit,
                                                                               boolean is_notification) {
        return edit.putBoolean(IS_SHOW_BACKGROUND_APPS_NOTIFICATION, is_notification);
    }

    /**
     * Defaults to true, so battery-drain app notifications are on by default.
     */
    public static boolean isShowBatteryDrainAppNotification(SharedPreferences pref) {
        return pref.getBoolean(IS_SHOW_BATTERY_DRAIN_APP_NOTIFICATION, true);
    }

    public static SharedPreferences.Editor putIsShowBatteryDrainAppNotification(Editor edit,
                                                                                boolean is_notification) {
        return edit.putBoolean(IS_SHOW_BATTERY_DRAIN_APP_NOTIFICATION, is_notification);
    }


    /**
     * Each constant's id is what gets persisted, so ids must stay unique and unchanged or stored
     * settings will decode wrongly or throw.
     */
    public enum OptimizeOptionView {
        ONLY_NORMAL(0),  ONLY_POWER(1), BOTH_OPTIONS(2);

        private final int id;

        OptimizeOptionView(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Overloads the compiler-made valueOf(String) with a linear search by id: valueOf(1)
         * returns ONLY_POWER, and valueOf(3) throws IllegalArgumentException.
         */
        public static OptimizeOptionView valueOf(int id) {
            for (OptimizeOptionView num : OptimizeOptionView.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * Sort orders for the app list. The ids 0 to 2 are persisted through getAppListSortMode and
     * putAppListSortMode.
     */
    public enum AppListSortMode {
        CPU_TIME(0),  APP_NAME(1), APP_SIZE(2);

        private final int id;

        AppListSortMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Looks the id up by scanning values(). An unknown id throws rather than returning null,
         * so a corrupted stored int surfaces as an exception in getAppListSortMode.
         */
        public static AppListSortMode valueOf(int id) {
            for (AppListSortMode num : AppListSortMode.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }


    /**
     * The id 0 or 1 is what putCurrentScheduleType stores.
     */
    public enum ScheduleType {
        TIME(0),BATTERY(1);

        private final int id;

        ScheduleType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Maps 0 to TIME and 1 to BATTERY; any other id throws.
         */
        public static ScheduleType valueOf(int id) {
            for (ScheduleType num : ScheduleType.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * Theme ids 0 and 1 are stored under the notification widget theme key.
     */
    public enum NotificationWidgetTheme {
        BLACK    (0),  WHITE(1);

        private final int id;

        NotificationWidgetTheme(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Maps the stored id back to a constant and throws IllegalArgumentException for an unknown
         * id.
         */
        public static NotificationWidgetTheme valueOf(int id) {
            for (NotificationWidgetTheme num : NotificationWidgetTheme.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }




    /**
     * Each A/B enum pairs a persisted int id with a letter string and carries its own INDEX
     * constant; the five A/B enums use 1 through 5.
     */
    @Deprecated
    public enum ABTestOptimizeTopAdSize {
        A(0, "A"),  B(1, "B");
        public static final int INDEX = 1;

        private final int id;
        private final String type;
        ABTestOptimizeTopAdSize(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the letter given in the constructor, "A" or "B", which is separate from the
         * stored int id.
         */
        public String getType() {
            return type;
        }

        /**
         * Linear lookup by the stored id: 0 gives A, 1 gives B, and anything else throws.
         */
        public static ABTestOptimizeTopAdSize valueOf(int id) {
            for (ABTestOptimizeTopAdSize num : ABTestOptimizeTopAdSize.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }


    /**
     * Same id-and-letter layout as the other A/B enums, with INDEX 2.
     */
    @Deprecated
    public enum ABTestScreenSaverDefault {
        A(0, "A"),  B(1, "B");
        public static final int INDEX = 2;

        private final int id;
        private final String type;
        ABTestScreenSaverDefault(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Decodes the int stored under the screen-saver test key; an unknown id throws.
         */
        public static ABTestScreenSaverDefault valueOf(int id) {
            for (ABTestScreenSaverDefault num : ABTestScreenSaverDefault.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * The id-and-letter pair is stored and read through putABTestGetJson and getABTestGetJson;
     * INDEX is 3.
     */
    public enum ABTestGetJson {
        A(0, "A"),  B(1, "B");
        public static final int INDEX = 3;

        private final int id;
        private final String type;
        ABTestGetJson(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Never receives Integer.MIN_VALUE from getABTestGetJson, because that value is caught
         * there first and turned into null.
         */
        public static ABTestGetJson valueOf(int id) {
            for (ABTestGetJson num : ABTestGetJson.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * The A/B test enum for the optimize-complete ad size, with INDEX 4.
     */
    public enum ABTestOptimizeCompleteAdSize {
        A(0, "A"),  B(1, "B");
        public static final int INDEX = 4;

        private final int id;
        private final String type;
        ABTestOptimizeCompleteAdSize(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Maps 0 to A and 1 to B; any other id throws IllegalArgumentException.
         */
        public static ABTestOptimizeCompleteAdSize valueOf(int id) {
            for (ABTestOptimizeCompleteAdSize num : ABTestOptimizeCompleteAdSize.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * The A/B test enum for navigation, with INDEX 5, the highest among the A/B enums.
     */
    public enum ABTestNavigation {
        A(0, "A"),  B(1, "B");
        public static final int INDEX = 5;

        private final int id;
        private final String type;
        ABTestNavigation(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Resolves the id read by getABTestNavigation; an id other than 0 or 1 throws.
         */
        public static ABTestNavigation valueOf(int id) {
            for (ABTestNavigation num : ABTestNavigation.values()) {
                if (num.getId() == id) {
                    return num;
                }
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

}

/*
 * A home-screen widget that shows battery percent and an estimated time left (to full or to
 * empty), with tap toggles for Wi-Fi, screen brightness, ringer mode and screen timeout, plus
 * shortcuts to an optimize screen and the recent-apps screen. onUpdate starts
 * BatteryAppWidgetService and onDisabled stops it. Each toggle tap comes back to onReceive as a
 * broadcast with a custom action; onReceive steps the matching device setting to its next value
 * and then calls refreshView. refreshView reads the sticky battery broadcast and the current
 * settings, builds one RemoteViews and pushes it to every instance of this widget. Brightness and
 * timeout are changed only when writing system settings is allowed; otherwise a permission screen
 * is opened.
 */
package apps.ignisamerica.batterysaver.controller.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.controller.service.BatteryAppWidgetService;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.Utils;

public class BatteryAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Runs on every widget update, not just the first; calling startService on a service that
        // is already running delivers a new start request rather than a second instance.
        Intent intent = BatteryAppWidgetService.newInstance(context);
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled fires when the last instance of this widget is removed, so the background
        // service stops only once no widget is left to feed.
        Intent intent = BatteryAppWidgetService.newInstance(context);
        context.stopService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass turns standard widget broadcasts into onUpdate, onDisabled and similar
        // calls; the toggle actions match none of those and are handled below. Whatever the
        // action, the method ends in refreshView.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action.equals("apps.ignisamerica.batterysaver.intent.action.wifi.change")) {
            // Wi-Fi is a plain flip of its current state and needs no system-settings write check.
            boolean enabled = DeviceSetting.getWifiEnabled(context);
            DeviceSetting.setWifiEnabled(context, !enabled);
        } else if (action.equals("apps.ignisamerica.batterysaver.intent.action.brightness.change")) {
            if (isWriteSystemSettings(context)) {
                // Brightness cycles AUTO -> 10% -> 50% -> 80% -> 100%. Any type outside the four
                // named cases takes the last branch, which sets 50% and turns auto back on. The
                // same type lookup picks the icon in refreshView, so a change to the cycle should
                // keep both places in step.
                ModeEntity.Brightness brightnessType = Utils.getBrightnessType(DeviceSetting.getBrightnessAutoEnabled(context), DeviceSetting.getBrightnessPersent(context));
                if (brightnessType == ModeEntity.Brightness.AUTO) {
                    DeviceSetting.setBrightnessAutoEnabled(context, false);
                    DeviceSetting.setBrightnessPersent(context, 10);
                } else if (brightnessType == ModeEntity.Brightness.PERCENT_10) {
                    DeviceSetting.setBrightnessAutoEnabled(context, false);
                    DeviceSetting.setBrightnessPersent(context, 50);
                } else if (brightnessType == ModeEntity.Brightness.PERCENT_50) {
                    DeviceSetting.setBrightnessAutoEnabled(context, false);
                    DeviceSetting.setBrightnessPersent(context, 80);
                } else if (brightnessType == ModeEntity.Brightness.PERCENT_80) {
                    DeviceSetting.setBrightnessAutoEnabled(context, false);
                    DeviceSetting.setBrightnessPersent(context, 100);
                } else {
                    DeviceSetting.setBrightnessPersent(context, 50);
                    DeviceSetting.setBrightnessAutoEnabled(context, true);
                }
            } else {
                showWriteSystemSettingsDialog(context);
            }
        } else if (action.equals("apps.ignisamerica.batterysaver.intent.action.volume.change")) {
            // cycle the sound mode silent -> vibrate -> normal -> silent
            if (DeviceSetting.getSoundMode(context) == AudioManager.RINGER_MODE_SILENT) {
                DeviceSetting.setSoundMode(context, AudioManager.RINGER_MODE_VIBRATE);
            } else if (DeviceSetting.getSoundMode(context) == AudioManager.RINGER_MODE_VIBRATE) {
                DeviceSetting.setSoundMode(context, AudioManager.RINGER_MODE_NORMAL);
            } else if (DeviceSetting.getSoundMode(context) == AudioManager.RINGER_MODE_NORMAL) {
                DeviceSetting.setSoundMode(context, AudioManager.RINGER_MODE_SILENT);
            }
        } else if (action.equals("apps.ignisamerica.batterysaver.intent.action.lock.change")) {
            if (isWriteSystemSettings(context)) {
                // The stored timeout is in milliseconds and is compared in whole seconds. Each
                // band steps to the next preset: 15 s, 30 s, 1 min, 5 min, 10 min, 30 min, then
                // back to 15 s. A value between presets moves up past its band: for example, 45000
                // ms is 45 s, which matches the <= 60 branch and becomes 300000 ms (5 min).
                int nSecond = DeviceSetting.getScreenTimeout(context) / 1000;
                if (nSecond <= 15) {
                    DeviceSetting.setScreenTimeout(context, 30000);
                } else if (nSecond <= 30) {
                    DeviceSetting.setScreenTimeout(context, 60000);
                } else if (nSecond <= 60) {
                    DeviceSetting.setScreenTimeout(context, 300000);
                } else if (nSecond <= 300) {
                    DeviceSetting.setScreenTimeout(context, 600000);
                } else if (nSecond <= 600) {
                    DeviceSetting.setScreenTimeout(context, 1800000);
                } else {
                    DeviceSetting.setScreenTimeout(context, 15000);
                }
            } else {
                showWriteSystemSettingsDialog(context);
            }
        }
        // Redraws right after the change so the icons show the new state. This also runs when the
        // permission screen was shown instead, leaving the icons unchanged.
        refreshView(context);
    }

    public void refreshView(Context context) {
        try {

            // Runs before any label below is fetched with getString.
            LocaleManager.loadLocale(context);
            // Passing a null receiver registers nothing and just returns the last sticky
            // ACTION_BATTERY_CHANGED intent. When that is null, the whole update is skipped and
            // the widget keeps its old content.
            Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                // If the plug extra is missing, AC is assumed; this value only feeds the
                // charge-time estimate below.
                int nPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                int nStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Truncating percent: level 57 of scale 100 gives 57, and level 3 of scale 4 gives
                // 75. If scale is missing (0) and level is 0, the float division yields NaN, which
                // casts to 0.
                int nPersent = (int) (((float) nLevel / (float) nScale) * 100.0f);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName appWidget = new ComponentName(context, BatteryAppWidget.class);
                // One RemoteViews is filled in completely and then sent unchanged to every widget
                // id at the end.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery_info);

                {
                    Intent tvOptimizeIntent = OptimizeCleanActivity.newInstance(context, BatteryAppWidget.class.getSimpleName());
                    // Each click target uses its own request code (2000 to 2005).
                    // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent, so each
                    // refresh installs a new one.
                    views.setOnClickPendingIntent(R.id.tvOptimize, PendingIntent.getActivity(context, 2000, tvOptimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    views.setTextViewText(R.id.textview_wifi, context.getString(R.string.widget_wifi));
                    // The icon mirrors the live Wi-Fi state, so after a tap it shows the state
                    // onReceive just set.
                    if (DeviceSetting.getWifiEnabled(context)) {
                        views.setImageViewResource(R.id.imageview_wifi, R.drawable.widget_42_wifi_on);
                    } else {
                        views.setImageViewResource(R.id.imageview_wifi, R.drawable.widget_42_wifi_off);
                    }

                    // The toggle intents name this receiver, and the manifest lists no toggle
                    // action, so another app's broadcast of one does not reach onReceive.
                    Intent csIntent = new Intent("apps.ignisamerica.batterysaver.intent.action.wifi.change", null, context, BatteryAppWidget.class);
                    views.setOnClickPendingIntent(R.id.layout_wifi, PendingIntent.getBroadcast(context, 2001, csIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    views.setTextViewText(R.id.textview_brightness, context.getString(R.string.widget_brightness));
                    // This uses the same brightness-type mapping as the toggle. Any type outside
                    // the four named cases is drawn with the 100% icon.
                    ModeEntity.Brightness brightnessType = Utils.getBrightnessType(DeviceSetting.getBrightnessAutoEnabled(context), DeviceSetting.getBrightnessPersent(context));
                    if (brightnessType == ModeEntity.Brightness.AUTO) {
                        views.setImageViewResource(R.id.imageview_brightness, R.drawable.widget_42_brightness_auto);
                    } else if (brightnessType == ModeEntity.Brightness.PERCENT_10) {
                        views.setImageViewResource(R.id.imageview_brightness, R.drawable.widget_42_brightness_0);
                    } else if (brightnessType == ModeEntity.Brightness.PERCENT_50) {
                        views.setImageViewResource(R.id.imageview_brightness, R.drawable.widget_42_brightness_50);
                    } else if (brightnessType == ModeEntity.Brightness.PERCENT_80) {
                        views.setImageViewResource(R.id.imageview_brightness, R.drawable.widget_42_brightness_80);
                    } else {
                        views.setImageViewResource(R.id.imageview_brightness, R.drawable.widget_42_brightness_100);
                    }

                    Intent csIntent = new Intent("apps.ignisamerica.batterysaver.intent.action.brightness.change", null, context, BatteryAppWidget.class);
                    views.setOnClickPendingIntent(R.id.layout_brightness, PendingIntent.getBroadcast(context, 2002, csIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    views.setTextViewText(R.id.textview_ringtone, context.getString(R.string.widget_ringtone));
                    // Silence is checked before vibrate, so if both report true the sound-off icon
                    // wins.
                    if (DeviceSetting.getSilenceEnabled(context)) {
                        views.setImageViewResource(R.id.imageview_ringtone, R.drawable.widget_42_sound_off);
                    } else if (DeviceSetting.getVibrateEnabled(context)) {
                        views.setImageViewResource(R.id.imageview_ringtone, R.drawable.widget_42_sound_vibrate);
                    } else {
                        views.setImageViewResource(R.id.imageview_ringtone, R.drawable.widget_42_sound_on);
                    }

                    Intent csIntent = new Intent("apps.ignisamerica.batterysaver.intent.action.volume.change", null, context, BatteryAppWidget.class);
                    views.setOnClickPendingIntent(R.id.layout_ringtone, PendingIntent.getBroadcast(context, 2003, csIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    // These thresholds match the lock toggle in onReceive, so the label shows the
                    // preset whose band holds the current timeout, not the exact value. For
                    // example, 120 s falls in the <= 300 band and is shown as 5 minutes. The 15 s
                    // and 30 s bands use the seconds format; longer bands use the minutes format.
                    int nSecond = DeviceSetting.getScreenTimeout(context) / 1000;
                    if (nSecond <= 15) {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_15s);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_seconds_format, 15));
                    } else if (nSecond <= 30) {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_30s);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_seconds_format, 30));
                    } else if (nSecond <= 60) {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_1m);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_minutus_format, 1));
                    } else if (nSecond <= 300) {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_5m);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_minutus_format, 5));
                    } else if (nSecond <= 600) {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_10m);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_minutus_format, 10));
                    } else {
                        views.setImageViewResource(R.id.imageview_lock, R.drawable.widget_42_lock_30m);
                        views.setTextViewText(R.id.textview_lock, context.getString(R.string.widget_lock_minutus_format, 30));
                    }

                    Intent csIntent = new Intent("apps.ignisamerica.batterysaver.intent.action.lock.change", null, context, BatteryAppWidget.class);
                    views.setOnClickPendingIntent(R.id.layout_lock, PendingIntent.getBroadcast(context, 2004, csIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    views.setTextViewText(R.id.textview_recents, context.getString(R.string.widget_recents));

                    // An explicit component in the system UI package carries the toggle-recents
                    // action. It is launched as an activity, not broadcast.
                    Intent tasksIntent = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
                    tasksIntent.setComponent(new ComponentName("com.android.systemui",
                            "com.android.systemui.recent.RecentsActivity"));
                    views.setOnClickPendingIntent(R.id.layout_recents, PendingIntent.getActivity(context, 2005, tasksIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                }

                {
                    views.setTextViewText(R.id.textview_battery_title, context.getString(R.string.widget_battery));
                    views.setTextViewText(R.id.tvBatteryPersent, context.getString(R.string.widget_percent, nPersent));

                    // Charging and full both use the charge estimate, which works from plug type
                    // and the rounded percent. Every other status, including unknown, uses the
                    // discharge estimate, which works from the raw level and scale. Both paths
                    // format the first two array elements with the same widget_format_time
                    // pattern.
                    if (nStatus == BatteryManager.BATTERY_STATUS_CHARGING || nStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        //충전중인경우
                        Integer[] time = BatteryCalc.getChargeRemainTime(nPlugged, nPersent);
                        views.setTextViewText(R.id.tvRemaingText, context.getString(R.string.widget_chargeleft));
                        views.setTextViewText(R.id.tvRemaingTime, String.format(context.getString(R.string.widget_format_time), time[0], time[1]));
                    } else {
                        // 사용중인경우.
                        Integer[] time = BatteryCalc.getBatteryRemainTime(context, nLevel, nScale, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);
                        views.setTextViewText(R.id.tvRemaingText, context.getString(R.string.widget_timeleft));
                        views.setTextViewText(R.id.tvRemaingTime, String.format(context.getString(R.string.widget_format_time), time[0], time[1]));
                    }
                }
                // Every placed instance of this provider gets the same view, so all copies of the
                // widget always match.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
                for (int appWidgetId : appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            // Any failure during the build is printed and dropped, so the widget keeps whatever it
            // showed last.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected boolean isWriteSystemSettings(Context context) {
        // Below API 23 this returns true without a check. From API 23 on, it asks
        // Settings.System.canWrite whether the app may change system settings right now.
        return (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) ? Settings.System.canWrite(context) : true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void showWriteSystemSettingsDialog(Context context) {
        // Below API 23 nothing is shown; isWriteSystemSettings returns true there, so onReceive
        // never calls this on those versions.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            Intent intent = PermissionDialogActivity.newInstance(context);
            // A broadcast receiver has no activity task of its own, so launching an activity from
            // its context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}

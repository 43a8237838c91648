/*
 * Keeps an ongoing foreground notification that shows the battery percent, the temperature and an
 * estimated time, either until full charge or until empty, with a button that opens the optimize
 * screen and a tap target that opens the main screen. Several system broadcasts, plus a local
 * broadcast sent under ModeFragment.BROADCAST_APPLY_MODE, are routed through the handler into
 * refreshView: battery, configuration, airplane mode, Wi-Fi, Bluetooth, location providers and
 * ringer mode. refreshView first calls initView, which rebuilds the RemoteViews and the
 * notification and posts them, then fills in the text and posts the same notification id again.
 * onDestroy cancels the notification and unregisters both receivers.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.Locale;

/**
 * 잔량 위젯 (Notification)
 * Description : 남은 충전 시간이나 남은 배터리 시간을 표시하고, 최적화 화면을 바로 열 수 있게 함.
 */
public class NotificationRemainWidgetService extends Service {
    /**
     * Constants
     */
    private static final int NOTIFICATION_ID = 97382;

    /**
     * Instances
     */
    private Handler handler = new Handler();
    /**
     * Rebuilt by every initView call; refreshView then sets its iconLevel and reposts it.
     */
    private Notification notification;
    /**
     * Replaced by each initView, so the text that refreshView sets always lands on the views just
     * attached to the current notification.
     */
    private RemoteViews contentView;


    /**
     * Registered in onCreate for the system actions. The intent content is ignored, and the
     * refresh is posted to the handler, which was created on the thread that built the service, so
     * the rebuild runs there after onReceive returns.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    };

    /**
     * Same refresh path as receiver, but reached through the in-process local broadcast, so a mode
     * applied in the app updates the notification.
     */
    private BroadcastReceiver modeApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    };


    public NotificationRemainWidgetService() {}


    /**
     * Static Functions
     */
    public static Intent newInstance(Context context) {
        // The intent carries no extras, and onStartCommand reads none.
        return new Intent(context, NotificationRemainWidgetService.class);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the last battery state
        // at once and triggers a first refresh.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(receiver, intentFilter);

        // 로컬 브로드캐스트를 사용해 수신을 받는 브로드캐스트 리시버 동록
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(
                modeApplyReceiver, new IntentFilter(ModeFragment.BROADCAST_APPLY_MODE)
        );
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // refreshView builds the notification and its views through initView first.
        refreshView();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which is harmless because it is never read.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the notification before the receivers go away; stopForeground(true) below also
        // removes it.
        removeView();
        unregisterReceiver(receiver);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(modeApplyReceiver);

        stopForeground(true);
    }

    /**
     * 노티피케이션 위젯 초기 UI 설정
     */
    public void initView() {
        SharedPreferences sharedPreferences = BatteryPrefManager.getSharedPreferences(this);
        BatteryPrefManager.NotificationWidgetTheme theme = BatteryPrefManager.getNotificationWidgetTheme(sharedPreferences);

        // Any theme value other than BLACK, null included, falls back to the white layout.
        if (theme == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
            contentView = new RemoteViews(getPackageName(), R.layout.view_notification_widget_remain_black);
        } else {
            contentView = new RemoteViews(getPackageName(), R.layout.view_notification_widget_remain_white);
        }

        Intent homeActivityIntent = MainActivity.newInstance(this, NotificationRemainWidgetService.class.getSimpleName());
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request codes 1002 and 1001 keep the two pending intents apart, and FLAG_CANCEL_CURRENT
        // drops the earlier intent with the same code on each rebuild, so the newly built intent
        // is the one used.
        PendingIntent homeActivityPendingIntent = PendingIntent.getActivity(
                this, 1002, homeActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );

        Intent optimizeIntent = OptimizeCleanActivity.newInstance(this, NotificationRemainWidgetService.class.getSimpleName());
        optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent optimizeActivityPendingIntent = PendingIntent.getActivity(
                this, 1001, optimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );

        // 최적화 버튼
        contentView.setOnClickPendingIntent(R.id.button_optimize, optimizeActivityPendingIntent);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        // 상태바 아이콘
        mBuilder.setSmallIcon(R.drawable.battery_notification);

        mBuilder.setContent(contentView);
        mBuilder.setContentIntent(homeActivityPendingIntent);
        notification = mBuilder.build();

        // 알림
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Posting and then going foreground under the same id keeps a single notification; each
        // refresh repeats both steps.
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);
    }


    /**
     * 배터리 정보 갱신
     */
    private void refreshView() {
        // A fresh RemoteViews each time, so the text actions do not pile up.
        initView();

        LocaleManager.loadLocale(this);

        // A null receiver only reads the sticky battery intent without registering anything; if it
        // is null, no text is filled in and only the bare layout from initView stays posted.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent != null) {
            // 충전 방식
            // : USB, AC, Wireless
            int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);

            // 배터리 상태
            // : BATTERY_STATUS_FULL, BATTERY_STATUS_CHARGING, BATTERY_STATUS_NOT_CHARGING, DISCHARGING, UNKNOWN
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            // 배터리 잔량
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Scales the raw level to 0 to 100: level 45 of scale 100 gives 45, and 3 of 4 gives
            // 75. The int cast truncates, so 2 of 3 gives 66.
            int percent = (int)(((float)level / (float)scale) * 100);

            float temperature = (float)batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
            temperature = temperature / 10;

            // Sets the drawable level of the small icon to the percent.
            notification.iconLevel = percent;

            // FULL counts as charging, so a full battery still shows the time-to-full text, with
            // whatever BatteryCalc returns for 100 percent.
            if (   status == BatteryManager.BATTERY_STATUS_FULL
                    || status == BatteryManager.BATTERY_STATUS_CHARGING) {
                contentView.setTextViewText(R.id.text_title, getString(R.string.full_charge_left));

                // 남은 충전 시간
                Integer[] chargeRemainTimeArray
                        = BatteryCalc.getChargeRemainTime(chargePlug, percent);

                // Index 0 is read as hours and index 1 as minutes, in both the charge and the
                // discharge arrays.
                contentView.setTextViewText(R.id.text_timeleft_hour,
                        String.valueOf(chargeRemainTimeArray[0]));
                contentView.setTextViewText(R.id.text_timeleft_hour_unit,
                        getString(R.string.hour));

                contentView.setTextViewText(R.id.text_timeleft_min,
                        String.valueOf(chargeRemainTimeArray[1]));
                contentView.setTextViewText(R.id.text_timeleft_min_unit,
                        getString(R.string.min));

            } else {
                contentView.setTextViewText(R.id.text_title, getString(R.string.estimated_timeleft));

                // The discharge estimate is computed from the raw level and scale, not from the
                // truncated percent.
                Integer[] batteryRemainTimeArray
                        = BatteryCalc.getBatteryRemainTime(this, level, scale, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);

                contentView.setTextViewText(R.id.text_timeleft_hour,
                        String.valueOf(batteryRemainTimeArray[0]));
                contentView.setTextViewText(R.id.text_timeleft_hour_unit,
                        getString(R.string.hour));

                contentView.setTextViewText(R.id.text_timeleft_min,
                        String.valueOf(batteryRemainTimeArray[1]));
                contentView.setTextViewText(R.id.text_timeleft_min_unit,
                        getString(R.string.min));
            }

            // 남은 배터리 잔량 UI 갱신 (백분율)
            contentView.setTextViewText(R.id.text_percent,
                    percent + " %");

            // 온도 UI 갱신
            // : 설정된 온도 단위, 설정이 없으면 언어에 따라 결정
            SharedPreferences sharedPreferences = BatteryPrefManager.getSharedPreferences(this);
            String temperatureUnitPref = BatteryPrefManager.getTemperatureUnit(sharedPreferences);

            // An explicit unit preference wins: the Fahrenheit key shows Fahrenheit, and any other
            // stored value shows Celsius.
            if (temperatureUnitPref != null) {
                if (temperatureUnitPref.equals(getString(R.string.key_pref_value_temperature_unit_f))) {
                    contentView.setTextViewText(R.id.text_temperature,
                            String.format("%.1f%s", Utils.celsiusToFahrenheit(temperature), getString(R.string.temperature_unit_f)));
                } else {
                    contentView.setTextViewText(R.id.text_temperature,
                            String.format("%.1f%s", temperature, getString(R.string.temperature_unit_c)));
                }
            } else {
                // Without a unit preference the language decides: the saved language code, or the
                // device language when none is saved or it is empty; only English shows
                // Fahrenheit.
                String currentLocale = BatteryPrefManager.getLanguageCode(sharedPreferences);

                if (currentLocale == null ||  currentLocale.equals("")) {
                    currentLocale = Locale.getDefault().getLanguage();
                }

                if (currentLocale.equals(Locale.ENGLISH.getLanguage())) {
                    contentView.setTextViewText(R.id.text_temperature,
                            String.format("%.1f%s", Utils.celsiusToFahrenheit(temperature), getString(R.string.temperature_unit_f)));
                } else {
                    contentView.setTextViewText(R.id.text_temperature,
                            String.format("%.1f%s", temperature, getString(R.string.temperature_unit_c)));
                }
            }

            // 알림 업데이트
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Reposts with the values filled in; the post inside initView showed the layout before
            // any of this text was set.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }


    private void removeView() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}

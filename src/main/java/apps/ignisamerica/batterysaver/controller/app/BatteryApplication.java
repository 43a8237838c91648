/*
 * Serves as the process-wide application object. Its onCreate assigns lasting A/B test groups,
 * applies preference defaults, keeps a set of public battery fields current from the system's
 * battery broadcasts, and sets up analytics, fonts and the alarm schedulers. It then starts
 * whichever widget, notification and screen-saver components the saved preferences enable, and
 * launches a background request for a ControlEntity. Other code reaches the single instance
 * through getInstance to read the battery fields, the analytics trackers and the latest control
 * object. When the request finishes, onPostExecute replaces the stored control and posts a
 * LaunchApiEvent on the default EventBus.
 */
package apps.ignisamerica.batterysaver.controller.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.notification.FirstViewNotification;
import apps.ignisamerica.batterysaver.controller.service.BatteryAppWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.controller.widget.BatteryAppWidget;
import apps.ignisamerica.batterysaver.model.asynctask.BaseAsyncTask;
import apps.ignisamerica.batterysaver.model.asynctask.ControlAsyncTask;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.entity.ControlEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCheckAlermUtils;
import apps.ignisamerica.batterysaver.model.utils.BatteryLogAlermUtils;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class BatteryApplication extends MultiDexApplication implements BaseAsyncTask.AsyncTaskCallbackListener<Void, ControlEntity> {

    /**
     * EventBus message posted once the launch request finishes; it carries the same ControlEntity
     * instance that getControl returns from then on.
     */
    public static class LaunchApiEvent {
        public ControlEntity control;

        public LaunchApiEvent(@NonNull ControlEntity control) {
            this.control = control;
        }
    }

    /**
     * Casts the application context, so it only works while this class is the process's
     * Application object; any Context of the app leads to the same instance and the same shared
     * fields.
     */
    @NonNull
    public static BatteryApplication getInstance(@NonNull Context context) {
        return (BatteryApplication) context.getApplicationContext();
    }

    /**
     * Holds a default-constructed entity until the launch request completes, so getControl does
     * not return null before onPostExecute runs.
     */
    private ControlEntity control = new ControlEntity();
    private Tracker gaTracker;
    private MobileAnalyticsManager awsAnalytics;

    /**
     * Battery snapshot fields, overwritten by refreshBatteryInfo at startup and on each matching
     * broadcast; these initial values remain only if no sticky battery intent was available.
     */
    public int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    public int plugged = BatteryManager.BATTERY_PLUGGED_AC;
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public float voltage = 0F;
    public float temperature = 0F;
    public int percent = 0;
    public int level = 0;
    public int scale = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up first so that failures in the remaining startup steps can be
        // reported.
        Fabric.with(this, new Crashlytics());

        // A/Bテストの各種フラグ設定
        initAbTest();

        // 設定値の初期化
        PreferenceManager.setDefaultValues(this, DefBattery.PRE_NAME, MODE_PRIVATE, R.xml.preferences, false);

        // バッテリーの状態受信を監視
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed is a sticky broadcast, so the receiver also gets the last one shortly
        // after registering; power connect and disconnect trigger an extra refresh even when the
        // level has not changed.
        registerReceiver(batteryReceiver, filter);

        // 現在のバッテリー情報を初期化
        refreshBatteryInfo();

        // Google Anaytics
        gaTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);

        // AWS Mobile Analytics
        try {
            // If initialization throws, the exception is only printed and awsAnalytics stays null,
            // so getAwsTracker then returns null to its callers.
            awsAnalytics = MobileAnalyticsManager.getOrCreateInstance(this,
                    getString(R.string.aws_analytics__app_id),
                    getString(R.string.aws_analytics__identity_pool_id));
        } catch (InitializationException e) {
            e.printStackTrace();
        }

        // フォントを設定
        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder();
        builder.setFontAttrId(R.attr.fontPath);
        // Registers fontPath as the attribute through which layouts name a font for each view.
        CalligraphyConfig.initDefault(builder.build());

        // 各種スケジューラの初期化
        BatteryLogAlermUtils.setAlerm(this);
        BatteryCheckAlermUtils.setAlerm(this);

        // App Widgetの初期化
        initAppWidgetService();

        // NotificationRemainWidgetを表示
        initNotificationRemainWidgetService();

        // NotificationFunctionWidgetを表示
        initNotificationFunctionWidgetService();

        // NotificationFirstViewを表示
        initNotificationFirstView();

        // スクリーンセーバーを初期化
        initScreenSaverService();

        // 起動APIの呼び出し
        callLaunchApi();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated processes, so on real devices the receiver
        // normally stays registered for the life of the process.
        unregisterReceiver(batteryReceiver);
    }

    public Tracker getGaTracker() {
        return gaTracker;
    }

    /**
     * Returns null when AWS initialization failed in onCreate.
     */
    public MobileAnalyticsManager getAwsTracker() {
        return awsAnalytics;
    }

    /**
     * Gives each of five experiments a group on the first run. A flag that already has a value is
     * kept, and a missing one gets A or B with equal chance from Random.nextBoolean. Each block
     * commits synchronously, so the choice is stored at once and a user keeps the same groups on
     * every later launch.
     */
    private void initAbTest() {
        SharedPreferences preferences = BatteryPrefManager.getSharedPreferences(this);

        // 最適化 Topバナー広告サイズ A/B
        if (BatteryPrefManager.getABTestOptimizeTopAdSize(preferences) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                BatteryPrefManager.putABTestOptimizeTopAdSize(editor, BatteryPrefManager.ABTestOptimizeTopAdSize.A);
            } else {
                BatteryPrefManager.putABTestOptimizeTopAdSize(editor, BatteryPrefManager.ABTestOptimizeTopAdSize.B);
            }
            editor.commit();
        }

        // スクリーンセーバーデフォルトON/OFF
        if (BatteryPrefManager.getABTestScreenSaverDefault(preferences) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                BatteryPrefManager.putABTestScreenSaverDefault(editor, BatteryPrefManager.ABTestScreenSaverDefault.A);
            } else {
                BatteryPrefManager.putABTestScreenSaverDefault(editor, BatteryPrefManager.ABTestScreenSaverDefault.B);
            }
            editor.commit();
        }

        // JSON取得
        if (BatteryPrefManager.getABTestGetJson(preferences) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                BatteryPrefManager.putABTestGetJson(editor, BatteryPrefManager.ABTestGetJson.A);
            } else {
                BatteryPrefManager.putABTestGetJson(editor, BatteryPrefManager.ABTestGetJson.B);
            }
            editor.commit();
        }

        // 最適化後広告のサイズ
        if (BatteryPrefManager.getABTestOptimizeCompleteAdSize(preferences) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                BatteryPrefManager.putABTestOptimizeCompleteAdSize(editor, BatteryPrefManager.ABTestOptimizeCompleteAdSize.A);
            } else {
                BatteryPrefManager.putABTestOptimizeCompleteAdSize(editor, BatteryPrefManager.ABTestOptimizeCompleteAdSize.B);
            }
            editor.commit();
        }

        // ナビゲーション
        if (BatteryPrefManager.getABTestNavigation(preferences) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                BatteryPrefManager.putABTestNavigation(editor, BatteryPrefManager.ABTestNavigation.A);
            } else {
                BatteryPrefManager.putABTestNavigation(editor, BatteryPrefManager.ABTestNavigation.B);
            }
            editor.commit();
        }
    }

    private void initAppWidgetService() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(this, BatteryAppWidget.class);
        int[] ids = appWidgetManager.getAppWidgetIds(componentName);
        // Starts the widget update service only when at least one instance of the widget is
        // placed; with none, getAppWidgetIds returns an empty array and nothing is started.
        if (ids.length > 0) {
            Intent intent = BatteryAppWidgetService.newInstance(this);
            startService(intent);
        }
    }

    /**
     * Each of these init methods reads its own preference flag and starts its component only when
     * the flag is set; a disabled flag leaves the component alone, and nothing is stopped here.
     */
    private void initNotificationRemainWidgetService() {
        SharedPreferences sp = BatteryPrefManager.getSharedPreferences(this);
        if (BatteryPrefManager.isShowNotificationRemainWidget(sp)) {
            Intent intent = NotificationRemainWidgetService.newInstance(this);
            startService(intent);
        }
    }

    private void initNotificationFunctionWidgetService() {
        SharedPreferences sp = BatteryPrefManager.getSharedPreferences(this);
        if (BatteryPrefManager.isShowNotificationFunctionWidget(sp)) {
            Intent intent = NotificationFunctionWidgetService.newInstance(this);
            startService(intent);
        }
    }

    private void initNotificationFirstView() {
        SharedPreferences sp = BatteryPrefManager.getSharedPreferences(this);
        if (BatteryPrefManager.isShowNotificationFirstView(sp)) {
            FirstViewNotification notification = new FirstViewNotification(this);
            notification.show();
        }
    }

    private void initScreenSaverService() {
        SharedPreferences sp = BatteryPrefManager.getSharedPreferences(this);
        if (BatteryPrefManager.isEnableScreenSaver(sp)) {
            Intent intent = ScreenSaverService.newInstance(this);
            startService(intent);
        }
    }

    private void callLaunchApi() {
        // The task reports back through the callbacks below; only onPostExecute acts, so if the
        // task is cancelled the default control stays in place.
        ControlAsyncTask task = new ControlAsyncTask(this);
        task.setCallbackListener(this);
        task.execute();
    }

    /**
     * Reads the sticky battery intent synchronously by registering a null receiver, so the fields
     * are current even before any broadcast is delivered; if no such intent exists, every field
     * keeps its previous value.
     */
    private void refreshBatteryInfo() {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // Temperature arrives in tenths of a degree Celsius and voltage in millivolts: 312
            // becomes 31.2 and 4150 becomes 4.15.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10F;
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000F;
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Level is turned into a whole percentage with the fraction truncated: level 87 on
            // scale 200 gives 43.5, stored as 43. The float division does not throw on scale 0;
            // the cast turns the NaN or infinite result into 0 or Integer.MAX_VALUE.
            percent = (int)((float)level / scale * 100F);
        }
    }

    /**
     * Each broadcast re-reads the sticky battery intent instead of using the delivered one, so all
     * three actions produce the same full refresh.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBatteryInfo();
        }
    };

    public ControlEntity getControl() {
        return control;
    }

    @Override
    public void onPreExecute(int id) {
        // ignore
    }

    @Override
    public void onProgressUpdate(int id, Void... values) {
        // ignore
    }

    @Override
    public void onCancelled(int id) {
        // ignore
    }

    /**
     * The fetched entity replaces the default one. The event lets screens that are already showing
     * update, since they may have read the old value through getControl.
     */
    @Override
    public void onPostExecute(int id, @NonNull ControlEntity control) {
        this.control = control;

        EventBus.getDefault().post(new LaunchApiEvent(this.control));
    }
}

/*
 * Splash screen built on BaseSplashActivity. It loads the saved locale before the base onCreate,
 * logs a screen view on first creation, and starts MainActivity when the base class calls
 * onFinishSplash. Trackers come from the application and are null when getApplication returns
 * null.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.init.PluginHelper;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.analytics.Tracker;
import com.zensatix.cytenor_splash_activity.controller.activity.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity
{
    /**
     * 起動
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //ロケール設定
        LocaleManager.loadLocale(this);

        // Runs after the locale is loaded, so the base class setup already sees it.
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            TrackManager trackManager = new TrackManager(this, getAwsAnalyticsTracker(), getGaAnalyticsTracker());
            trackManager.trackScreen("Screen_Splash");
        }
    }

    @Override
    protected void onFinishSplash() {
        Intent intent = MainActivity.newInstance(this);
        // Starts the main screen when the base class reports the splash is done; this method does
        // not call finish.
        startActivity(intent);
    }

    protected BatteryApplication getBatteryApplication()
    {
        return (BatteryApplication)getApplication();
    }

    private Tracker getGaAnalyticsTracker()
    {
        // When the application is null, TrackManager receives a null tracker.
        return getBatteryApplication() != null ? getBatteryApplication().getGaTracker() : null;
    }

    private MobileAnalyticsManager getAwsAnalyticsTracker()
    {
        return getBatteryApplication() != null ? getBatteryApplication().getAwsTracker() : null;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(newBase);

        // Runs after super.attachBaseContext, because getApplicationContext needs the base context
        // attached first.
        PluginHelper.initPlugin(getApplicationContext());
    }

}

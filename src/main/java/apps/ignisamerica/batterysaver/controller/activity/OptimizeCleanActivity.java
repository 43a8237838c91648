/*
 * Opens the optimize/clean screen and records where it was launched from. newInstance stores an
 * optional source string. On first creation onCreate compares that string with service and widget
 * class simple names and with notification keys from BatteryCheckService. A match logs the
 * matching event; for the three notification keys it also cancels that notification by its id. The
 * activity then attaches OptimizeCleanFragment and logs the screen view. A null or unmatched
 * source skips only the source event.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeCleanFragment;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.controller.widget.BatteryAppWidget;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

/**
 * 最適化・クリーン
 */
public class OptimizeCleanActivity extends BaseActivity {

    /**
     * キー
     */
    private static final String KEY_FROM = "key_from";

    /**
     * 起動
     * @param context コンテキスト
     * @return Intent
     *
     */
    public static Intent newInstance(Context context) {
        // A null source means no source event is logged; the fragment and the screen view are
        // still set up.
        return newInstance(context, null);
    }

    /**
     * from is matched with equals against class simple names or BatteryCheckService keys, so a
     * caller gets a source event only by passing exactly one of those strings.
     */
    public static Intent newInstance(Context context, String from) {
        Intent intent = new Intent(context, OptimizeCleanActivity.class);
        intent.putExtra(KEY_FROM, from);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_optimize);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra(KEY_FROM);
            // Needed because equals is called on from, which is null for the one-argument
            // newInstance.
            if(from != null) {
                // Matching uses getSimpleName, so renaming a service or widget class changes the
                // expected string; callers that build it the same way keep matching.
                if(from.equals(NotificationRemainWidgetService.class.getSimpleName())) {
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("NWidget_Standard", "Tapped", "Optimize");
                }
                else if(from.equals(NotificationFunctionWidgetService.class.getSimpleName())){
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("NWidget_Toggle", "Tapped", "Optimize");
                }
                else if(from.equals(BatteryAppWidget.class.getSimpleName())){
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("Widget", "Tapped", "Optimize");
                }
                else if(from.equals(BatteryCheckService.MEMORY_NOTIFICATION_KEY)) {
                    // Cancels the memory notification by its id, so it leaves the shade once the
                    // user has acted on it.
                    NotificationManagerCompat.from(this).cancel(BatteryCheckService.MEMORY_NOTIFICATION_ID);
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("BatteryDrainingNotification", "Tapped", "Save");
                }
                else if(from.equals(BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_KEY)) {
                    // Same pattern for the background-apps notification: cancel by id, then log.
                    NotificationManagerCompat.from(this).cancel(BatteryCheckService.BACKGROUND_APPS_NOTIFICATION_ID);
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("BackgroundAppsNotification", "Tapped", "Save");
                }
                else if(from.equals(BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_KEY)) {
                    // Same pattern for the draining-app notification.
                    NotificationManagerCompat.from(this).cancel(BatteryCheckService.BATTERY_DRAIN_APP_NOTIFICATION_ID);
                    TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
                    gaTrackManager.trackEvent("PowerDrainingAppNotification", "Tapped", "Save");
                }
            }

            // The fragment is attached whatever the source was, including none.
            OptimizeCleanFragment fragment = OptimizeCleanFragment.newInstance();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.view_root, fragment);
            ft.commit();

            // Logged on every fresh launch, in addition to any source event logged above.
            TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
            gaTrackManager.trackScreen("Screen_Optimize_Middle");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        switch (item.getItemId()) {
            // The Up arrow closes this activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }
}

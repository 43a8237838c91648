/*
 * Shows the optimize-complete screen with an extended-time figure. The newInstance overloads fill
 * in defaults: extendedTime becomes -1 and isInterruption becomes false. On first creation, unless
 * the run was interrupted, onCreate stores the current time as the last optimize time. It then
 * attaches OptimizeFinishFragment with the extended time and logs the screen view.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeFinishFragment;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

/**
 * 最適化・クリーン・完了
 */
public class OptimizeFinishActivity extends BaseActivity {

    /**
     * キー
     */
    private static final String KEY_EXTENDED_TIME = "key_extended_time";
    /**
     * Boolean extra; true makes onCreate skip saving the optimize time.
     */
    private static final String KEY_IS_INTERRUPTION = "key_is_interruption";


    /**
     * 起動
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent newInstance(Context context) {
        // Uses -1 as the "no extended time" value; the 0 default in getIntExtra applies only when
        // the extra is absent, which these builders never produce.
        return newInstance(context, -1, false);
    }


    /**
     * 起動
     * @param context      コンテキスト
     * @param extendedTime 延長時間
     * @return Intent
     */
    public static Intent newInstance(Context context, int extendedTime) {
        return newInstance(context, extendedTime, false);
    }


    /**
     * 起動
     * @param context      コンテキスト
     * @param extendedTime 延長時間
     * @param isInterruption   中断したかどうか
     * @return Intent
     */
    public static Intent newInstance(Context context, int extendedTime, boolean isInterruption) {
        Intent intent = new Intent(context, OptimizeFinishActivity.class);
        // Always set, so onCreate reads the caller's value, including -1.
        intent.putExtra(KEY_EXTENDED_TIME, extendedTime);
        intent.putExtra(KEY_IS_INTERRUPTION, isInterruption);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_optimize_finish);

        // Read on every creation but used only inside the first-creation branch below.
        int extendedTime = getIntent().getIntExtra(KEY_EXTENDED_TIME, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        if (savedInstanceState == null) {
            boolean isInterruption = getIntent().getBooleanExtra(KEY_IS_INTERRUPTION, false);
            // An interrupted run is not saved as a completed optimization, so the stored time
            // keeps the value from the last full run.
            if (!isInterruption) {
                // 日付時間保存
                SharedPreferences preferences = BatteryPrefManager.getSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                // Stored as epoch milliseconds from System.currentTimeMillis.
                BatteryPrefManager.putOptimizeTime(editor, System.currentTimeMillis());
                editor.apply();
            }

            // The fragment receives the value unchanged; for example, the one-argument newInstance
            // makes it -1.
            OptimizeFinishFragment fragment = OptimizeFinishFragment.newInstance(extendedTime);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.view_root, fragment);
            ft.commit();

            TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
            gaTrackManager.trackScreen("Screen_Optimize_Complete");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        switch (item.getItemId()) {
            // The Up arrow closes this activity.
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

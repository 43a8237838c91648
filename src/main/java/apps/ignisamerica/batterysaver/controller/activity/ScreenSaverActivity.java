package apps.ignisamerica.batterysaver.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;

/**
 * Charging screen saver: battery level, charge state and the time to a full charge, kept up to
 * date from the battery broadcasts. Started by ScreenSaverService while charging, it closes itself
 * when the device is unplugged; the preview (isCharging false, from the finish card) stays until
 * it is tapped. A tap closes it in both cases.
 */
public class ScreenSaverActivity extends BaseActivity {

    private static final String KEY_IS_CHARGING = "key_is_charging";

    private boolean isCharging;
    private TextView percentTextView;
    private TextView stateTextView;
    private TextView timeTextView;
    private ProgressBar levelProgressBar;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                if (isCharging) {
                    finish();
                }
            } else {
                refreshView(intent);
            }
        }
    };

    /**
     * @param isCharging true when started because the device is charging (closes on unplug),
     *                   false for a preview
     */
    public static Intent newInstance(Context context, boolean isCharging) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        intent.putExtra(KEY_IS_CHARGING, isCharging);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the lock screen, full screen, and the screen stays on while it is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_saver);

        isCharging = getIntent().getBooleanExtra(KEY_IS_CHARGING, false);

        percentTextView = (TextView) findViewById(R.id.text_screen_saver_percent);
        stateTextView = (TextView) findViewById(R.id.text_screen_saver_state);
        timeTextView = (TextView) findViewById(R.id.text_screen_saver_time);
        levelProgressBar = (ProgressBar) findViewById(R.id.progress_screen_saver_level);
        findViewById(R.id.view_screen_saver_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered for the whole life of the screen, so an unplug while the screen is off
        // closes it too. ACTION_BATTERY_CHANGED is sticky and returns the current state at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        Intent batteryIntent = registerReceiver(batteryReceiver, filter);
        if (batteryIntent != null) {
            refreshView(batteryIntent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    private void refreshView(Intent batteryIntent) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale <= 0) {
            scale = 100;
        }
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int percent = (int) (((float) level / (float) scale) * 100);

        if (plugged == 0 && isCharging) {
            finish();
            return;
        }

        percentTextView.setText(getString(R.string.ctl_battery_level_format, percent));
        levelProgressBar.setProgress(percent);
        if (status == BatteryManager.BATTERY_STATUS_FULL || percent >= 100) {
            stateTextView.setText(R.string.ctl_battery_state_full);
            timeTextView.setVisibility(View.INVISIBLE);
        } else if (plugged != 0) {
            stateTextView.setText(R.string.ctl_battery_state_charging);
            Integer[] time = BatteryCalc.getChargeRemainTime(plugged, percent);
            timeTextView.setText(getString(R.string.ctl_screen_saver_charge_left, time[0], time[1]));
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            stateTextView.setText(R.string.ctl_battery_state_discharging);
            timeTextView.setVisibility(View.INVISIBLE);
        }
    }
}

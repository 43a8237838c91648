/*
 * Hosts the notification-widget settings screen and, on first creation only, applies a choice
 * carried in the launch intent. newInstance builds the intent with an optional Toggle extra.
 * onCreate dismisses the first-view notification and records that it should not be shown again.
 * For ON it also saves the widget flag and starts the widget service; for ON or OFF it shows a
 * toast and logs an event. It then attaches the settings fragment. On recreation, when
 * savedInstanceState is non-null, all of this is skipped and the restored fragment is reused.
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
import android.widget.Toast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.fragment.NotificationWidgetSettingFragment;
import apps.ignisamerica.batterysaver.controller.notification.FirstViewNotification;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

public class NotificationWidgetSettingActivity extends BaseActivity {

    /**
     * Choice a caller can pass in; a null toggle means no choice was made, so onCreate runs
     * neither the ON nor the OFF branch.
     */
    public enum Toggle {
        ON, OFF
    }


    /**
     *  キー
     */
    private enum Key {
        SWITCH_TOGGLE,
    }


    /**
     * 起動
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent newInstance(Context context) {
        // Passes a null toggle, so the screen opens without changing the widget setting or logging
        // a prompt event.
        return newInstance(context, null);
    }

    public static Intent newInstance(Context context, Toggle toggle) {
        Intent intent = new Intent(context, NotificationWidgetSettingActivity.class);
        // The enum is Serializable, so it is stored as a serializable extra under the key's name
        // and read back in onCreate with getSerializableExtra.
        intent.putExtra(Key.SWITCH_TOGGLE.name(), toggle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_widget_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The guard keeps tracking, preference writes, the service start and the fragment add to
        // one run per launch, not one per rotation.
        if (savedInstanceState == null) {
            TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
            gaTrackManager.trackScreen("Screen_Settings_Notification");

            // ＷＩＤＧＥＴに変更
            FirstViewNotification firstViewNotification = new FirstViewNotification(this);
            firstViewNotification.dismiss();
            SharedPreferences preferences = BatteryPrefManager.getSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // This editor also collects the optional widget flag below; nothing is written until
            // apply runs.
            BatteryPrefManager.putIsShowNotificationFirstView(editor, false);

            // Null when the one-argument newInstance was used; both branches are then skipped, but
            // the first-view flag above is still cleared.
            Toggle inToggle = (Toggle)getIntent().getSerializableExtra(Key.SWITCH_TOGGLE.name());

            if (inToggle == Toggle.ON) {
                BatteryPrefManager.putIsShowNotificationRemainWidget(editor, true);
                // 通知ＷＩＤＧＥＴサービススタート
                Intent intent = NotificationRemainWidgetService.newInstance(this);
                startService(intent);

                Toast.makeText(this, getString(R.string.notification_widget_on), Toast.LENGTH_LONG).show();

                gaTrackManager.trackEvent("Widget_fromPrompt", "Tapped", "ON");
            }
            else if (inToggle == Toggle.OFF) {
                Toast.makeText(this, getString(R.string.notification_widget_off), Toast.LENGTH_LONG).show();
                gaTrackManager.trackEvent("Widget_fromPrompt", "Tapped", "OFF");
            }

            // Writes the first-view flag and, for ON, the widget flag together, asynchronously.
            editor.apply();


            NotificationWidgetSettingFragment fragment = NotificationWidgetSettingFragment.newInstance();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.view_root, fragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        switch (item.getItemId()) {
            // The Up arrow closes this activity instead of navigating to a declared parent.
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

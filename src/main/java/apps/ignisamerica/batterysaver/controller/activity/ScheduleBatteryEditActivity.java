/*
 * Create-or-edit screen for a battery-level schedule. newInstance puts the entity into the intent
 * as a serializable extra, and onCreate reads it back. A null id means a new schedule, which
 * selects the create titles and screen name; a non-null id selects the edit ones. On first
 * creation the activity attaches ScheduleEditBatteryFragment with that entity.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.fragment.ScheduleEditBatteryFragment;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

/**
 * スケジュール・充電残量
 */
public class ScheduleBatteryEditActivity extends BaseActivity {

    /**
     * キー
     */
    private enum Key {
        SCHEDULE,
    }


    /**
     * 起動
     * @param context  コンテキスト
     * @param schedule スケジュール
     * @return Intent
     */
    public static Intent newInstance(Context context, ScheduleBatteryEntity schedule) {
        Intent intent = new Intent(context, ScheduleBatteryEditActivity.class);
        // The entity goes in as a Serializable extra, matching the cast in onCreate; it must be
        // non-null because onCreate calls getId on it.
        intent.putExtra(Key.SCHEDULE.name(), schedule);

        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even if the fragment has a focused
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_schedule_battery_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Read on every creation, including recreation, because the toolbar titles below are set
        // outside the savedInstanceState guard.
        ScheduleBatteryEntity schedule = (ScheduleBatteryEntity) getIntent().getSerializableExtra(Key.SCHEDULE.name());

        TextView title1TextView = (TextView) findViewById(R.id.toolbar_title_1);
        TextView title2TextView = (TextView) findViewById(R.id.toolbar_title_2);

        // A null id marks a schedule that has not been saved yet, so the create titles are shown.
        if (schedule.getId() == null) {
            title1TextView.setText(R.string.title_create_battery_schedule__create);
            title2TextView.setText(R.string.title_create_battery_schedule__battery_schedule);
        } else {
            title1TextView.setText(R.string.title_edit_battery_schedule__edit);
            title2TextView.setText(R.string.title_edit_battery_schedule__battery_schedule);
        }

        if (savedInstanceState == null) {
            TrackManager gaTrackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());

            // The same id test picks the tracked screen name, so the titles and analytics always
            // agree.
            if (schedule.getId() == null) {
                gaTrackManager.trackScreen("Screen_Schedule_Create_Battery");
            } else {
                gaTrackManager.trackScreen("Screen_Schedule_Edit_Battery");
            }

            // The fragment receives the entity; on recreation the restored fragment is kept and
            // this block is skipped.
            Fragment fragment = ScheduleEditBatteryFragment.newInstance(schedule);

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

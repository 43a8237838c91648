/*
 * Shows a screen for creating or editing a mode. The intent carries a ModeEntity: a null id means
 * create and a non-null id means edit. That choice sets the two-part toolbar title and the tracked
 * screen name, while a ModeEditFragment placed in view_root does the editing.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.fragment.ModeEditFragment;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

public class ModeEditActivity extends BaseActivity {

    /**
     * The constant's name() string, "MODE", is the intent extra key used both to write and to read
     * the entity.
     */
    private static enum Key {
        MODE,
    }

    public static Intent newInstance(Context context, ModeEntity mode) {
        Intent intent = new Intent(context, ModeEditActivity.class);
        intent.putExtra(Key.MODE.name(), mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even if the fragment's layout has
        // a focusable text field.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mode_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Assumes the intent came from newInstance with a non-null mode, since getId() is called
        // on it without a check.
        ModeEntity mode = (ModeEntity) getIntent().getSerializableExtra(Key.MODE.name());
        TextView title1TextView = (TextView) findViewById(R.id.toolbar_title_1);
        TextView title2TextView = (TextView) findViewById(R.id.toolbar_title_2);
        if (mode.getId() != null) {
            title1TextView.setText(R.string.title_edit_mode__edit);
            title2TextView.setText(R.string.title_edit_mode__mode);
        } else {
            title1TextView.setText(R.string.title_create_mode__create);
            title2TextView.setText(R.string.title_create_mode__mode);
        }

        // On recreation the fragment manager restores the existing ModeEditFragment, so the screen
        // tracking and the fragment creation run only on a fresh start.
        if (savedInstanceState == null) {
            TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker());
            if (mode.getId() == null) {
                trackManager.trackScreen("Screen_Modes_Create");
            } else {
                trackManager.trackScreen("Screen_Modes_Edit");
            }

            ModeEditFragment fragment = ModeEditFragment.newInstance(mode);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.view_root, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the previous one. Other
            // items go to the superclass.
            case android.R.id.home: {
                finish();
                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }
}

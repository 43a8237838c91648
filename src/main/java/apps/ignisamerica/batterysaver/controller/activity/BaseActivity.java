package apps.ignisamerica.batterysaver.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.fragment.SettingFragment;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: the fonts configured in BatteryApplication reach the views through
 * the Calligraphy wrapper, and a language chosen in the settings is applied by recreating every
 * open screen.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver languageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocaleManager.loadLocale(BaseActivity.this);
            recreate();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(languageChangedReceiver,
                new IntentFilter(SettingFragment.BROADCAST_LANGUAGE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageChangedReceiver);
        super.onDestroy();
    }

    /**
     * For the screens that show the shared toolbar (view_toolbar) with a two-part title and an up
     * button; up closes the screen.
     */
    protected void setupToolbar(@StringRes int title1, @StringRes int title2) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title_1)).setText(title1);
        ((TextView) toolbar.findViewById(R.id.toolbar_title_2)).setText(title2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

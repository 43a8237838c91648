package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.fragment.SettingFragment;

/**
 * Settings screen: hosts SettingFragment, a framework PreferenceFragment, so it goes through the
 * framework fragment manager.
 */
public class SettingActivity extends BaseActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(R.string.ctl_title_settings__1, R.string.ctl_title_settings__2);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.view_root, SettingFragment.newInstance())
                    .commit();
        }
    }
}

package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeAppsFragment;

/**
 * The running apps an optimize would stop ("more" on the optimize screen): hosts
 * OptimizeAppsFragment.
 */
public class OptimizeAppsActivity extends BaseActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, OptimizeAppsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_apps);
        setupToolbar(R.string.ctl_title_running_apps__1, R.string.ctl_title_running_apps__2);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_root, OptimizeAppsFragment.newInstance())
                    .commit();
        }
    }
}

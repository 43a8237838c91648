package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.fragment.WhiteListFragment;

/**
 * White list editor: hosts WhiteListFragment, which saves each tick at once.
 */
public class WhiteListActivity extends BaseActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, WhiteListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        setupToolbar(R.string.ctl_title_white_list__1, R.string.ctl_title_white_list__2);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_root, WhiteListFragment.newInstance())
                    .commit();
        }
    }
}

package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.ignisamerica.batterysaver.R;

import apps.ignisamerica.ignisamerica_about_page.controller.fragment.AboutFragment;

/**
 * About page: hosts the about page library's AboutFragment, which takes its texts and images from
 * the theme's about_style; its family apps row opens IgnisAppStoreActivity.
 */
public class AboutActivity extends BaseActivity implements AboutFragment.AboutFragmentCallbackListener {

    public static Intent newInstance(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(R.string.ctl_title_about__1, R.string.ctl_title_about__2);

        AboutFragment fragment;
        if (savedInstanceState == null) {
            fragment = AboutFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_root, fragment)
                    .commit();
        } else {
            fragment = (AboutFragment) getSupportFragmentManager().findFragmentById(R.id.view_root);
        }
        // The listener is not kept by the fragment, so it is set again after a recreation.
        if (fragment != null) {
            fragment.setListener(this);
        }
    }

    @Override
    public void onClickFamilyApps() {
        startActivity(IgnisAppStoreActivity.newInstance(this));
    }
}

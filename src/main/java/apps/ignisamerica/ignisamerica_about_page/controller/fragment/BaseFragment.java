package apps.ignisamerica.ignisamerica_about_page.controller.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base for this module's fragments.
 */
public abstract class BaseFragment extends Fragment {
}

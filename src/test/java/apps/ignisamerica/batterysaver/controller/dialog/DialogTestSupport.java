package apps.ignisamerica.batterysaver.controller.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apps.ignisamerica.batterysaver.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shows a dialog fragment in a plain AppCompat host activity. */
final class DialogTestSupport {
    private DialogTestSupport() {
    }

    static <T extends DialogFragment> T show(T dialog, String tag) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        dialog.show(activity.getSupportFragmentManager(), tag);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }
}

package apps.ignisamerica.batterysaver.optimize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.controller.service.PermissionGuideService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The write-settings permission prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class PermissionDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private PermissionDialogActivity tap(int button) {
        PermissionDialogActivity activity = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void permitOpensWriteSettingsWithTheGuideOverlay() {
        PermissionDialogActivity activity = tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent guide = shadowOf(activity).getNextStartedService();
        assertEquals(PermissionGuideService.class.getName(), guide.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        ServiceController<PermissionGuideService> service = Robolectric.buildService(PermissionGuideService.class, guide).create();
        View overlay = wm.getViews().get(windows);
        assertTrue(((TextView) overlay.findViewById(R.id.text_tutorial_1)).getText().toString().contains(context.getString(R.string.app_name)));
        service.destroy();
        assertEquals(windows, wm.getViews().size());
    }

    @Test
    public void cancelOnlyFinishes() {
        PermissionDialogActivity activity = tap(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());
    }
}

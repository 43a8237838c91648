/*
 * On API 23 and above, shows a confirm dialog asking for the write-settings permission. The
 * positive button opens the system write-settings screen and starts PermissionGuideService. Every
 * dialog outcome finishes the activity, and on older APIs it finishes at once.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.dialog.ConfirmDialog;
import apps.ignisamerica.batterysaver.controller.service.PermissionGuideService;

public class PermissionDialogActivity extends BaseActivity implements ConfirmDialog.DialogCallbackListener {

    /**
     * 起動
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, PermissionDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        // Settings.ACTION_MANAGE_WRITE_SETTINGS exists only from API 23, so below that there is
        // nothing to ask for and the activity closes.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
        {
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                    getString(R.string.usage_permission_dialogue_content, getString(R.string.app_name))
            );
            dialog.setPositiveButtonText(getString(R.string.global_permit));
            dialog.setNegativeButtonText(getString(R.string.cancel_upper));
            dialog.setCallbackListener(this);
            // The empty tag is passed back to the callbacks unused, since only one dialog is
            // shown; after recreation the restored dialog is that one.
            if (savedInstanceState == null) dialog.show(getSupportFragmentManager(), "");
        }
        else
        {
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPositiveButtonClicked(String tag)
    {
        // Annotated for API 23 because this action exists from that level; it is reached only from
        // the dialog created inside the version check.
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        startActivity(settingsIntent);

        Intent guideIntent = PermissionGuideService.newInstance(this);
        // The guide service is started after the settings screen is launched, and this activity
        // then closes.
        startService(guideIntent);
        finish();
    }

    @Override
    public void onNegativeButtonClicked(String tag)
    {
        finish();
    }

    @Override
    public void onCanceled(String tag)
    {
        finish();
    }
}

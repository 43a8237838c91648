package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

import jp.obbeza.common.util.IntentUtils;

/**
 * Cleanup: presents the cleaner app (the first of R.array.cleaner_application_ids). Its button
 * opens the cleaner when it is installed, else the cleaner's store page. With no cleaner listed
 * the button is disabled.
 */
public class CleanerPromotionActivity extends BaseActivity {

    private static final String KEY_FROM = "key_from";

    public static Intent newInstance(Context context) {
        return newInstance(context, null);
    }

    /**
     * @param from the caller's name, for tracking; may be null
     */
    public static Intent newInstance(Context context, String from) {
        Intent intent = new Intent(context, CleanerPromotionActivity.class);
        intent.putExtra(KEY_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner_promotion);
        setupToolbar(R.string.ctl_title_cleaner__1, R.string.ctl_title_cleaner__2);

        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra(KEY_FROM);
            if (NotificationFunctionWidgetService.class.getSimpleName().equals(from)) {
                new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                        BatteryApplication.getInstance(this).getGaTracker()).trackEvent("NWidget_Toggle", "Tapped", "Cleanup");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, since the cleaner may have been installed meanwhile.
        refreshButton();
    }

    private void refreshButton() {
        Button button = (Button) findViewById(R.id.button_cleaner_get);
        String[] cleanerApplicationIds = getResources().getStringArray(R.array.cleaner_application_ids);
        if (cleanerApplicationIds.length == 0) {
            button.setText(R.string.ctl_cleaner_get);
            button.setEnabled(false);
            return;
        }
        final String cleanerApplicationId = cleanerApplicationIds[0];
        final boolean isInstalled = isInstalled(cleanerApplicationId);
        button.setEnabled(true);
        button.setText(isInstalled ? R.string.ctl_cleaner_open : R.string.ctl_cleaner_get);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent = isInstalled ? getPackageManager().getLaunchIntentForPackage(cleanerApplicationId) : null;
                startActivity(launchIntent != null ? launchIntent : IntentUtils.createPlayStoreIntent(cleanerApplicationId));
            }
        });
    }

    private boolean isInstalled(String applicationId) {
        try {
            getPackageManager().getApplicationInfo(applicationId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

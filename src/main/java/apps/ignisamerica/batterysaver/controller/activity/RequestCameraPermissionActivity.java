package apps.ignisamerica.batterysaver.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;

/**
 * A window with no content of its own (translucent): asks for the camera permission the
 * notification widget's flashlight needs, and once it is granted sends the flashlight toggle to
 * NotificationFunctionWidgetService again. It finishes on every path.
 */
public class RequestCameraPermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE_CAMERA = 1;

    public static Intent newInstance(Context context) {
        return new Intent(context, RequestCameraPermissionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreation while the system prompt is up keeps waiting for the answer of that prompt.
        if (savedInstanceState == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                toggleFlashlight();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleFlashlight();
        } else {
            finish();
        }
    }

    private void toggleFlashlight() {
        startService(NotificationFunctionWidgetService.newInstance(this, NotificationFunctionWidgetService.Command.FLASHLIGHT_TOGGLE));
        finish();
    }
}

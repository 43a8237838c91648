/*
 * Keeps a foreground notification with shortcut buttons for optimize, modes, cleanup, Wi-Fi,
 * flashlight and theme, and redraws it whenever the related system state changes. onStartCommand
 * first runs any Command carried by its intent, then calls refreshView. Both receivers post
 * refreshView to the handler. refreshView calls initView to build a new RemoteViews, notification
 * and foreground state, then sets the labels and icon tints and posts the notification again under
 * the same id. Flashlight state lives in the static camera field, which flashlightToggle sets and
 * refreshView reads to choose the icon tint.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.CleanerPromotionActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.NotificationWidgetSettingActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.RequestCameraPermissionActivity;
import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;

public class NotificationFunctionWidgetService extends Service {

    private static final String KEY_COMMAND = "key_command";
    /**
     * One id for startForeground, notify and cancel, so each refresh replaces the same
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 56742;

    /**
     * Created on the thread that builds the service, normally the main thread, so posted refreshes
     * run there.
     */
    private Handler handler = new Handler();
    private Notification notification;
    private RemoteViews contentView;

    /**
     * Carried as a Serializable extra; enum constants deserialize to the same instance, so the ==
     * checks in onStartCommand work.
     */
    public enum Command {
        WIFI_TOGGLE, FLASHLIGHT_TOGGLE
    }

    public static Intent newInstance(Context context) {
        return new Intent(context, NotificationFunctionWidgetService.class);
    }

    /**
     * Used by the Wi-Fi and flashlight buttons, so a tap on either one comes back through
     * onStartCommand.
     */
    public static Intent newInstance(Context context, Command command) {
        Intent intent = new Intent(context, NotificationFunctionWidgetService.class);
        intent.putExtra(KEY_COMMAND, command);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each of these actions triggers a full refresh, so the icons track Wi-Fi and other
        // changes made outside the widget.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        batteryFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        batteryFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        batteryFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        batteryFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        batteryFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(batteryStatusReceiver, batteryFilter);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(modeApplyReceiver, new IntentFilter(ModeFragment.BROADCAST_APPLY_MODE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service; then only the refresh
        // runs.
        if(intent != null) {
            // A plain start has no extra, so this yields null, which matches neither command.
            Command command = (Command) intent.getSerializableExtra(KEY_COMMAND);

            if(command == Command.WIFI_TOGGLE) {
                wifiToggle();
            }
            else if(command == Command.FLASHLIGHT_TOGGLE) {
                flashlightToggle();
            }
        }

        // Rebuilt on every refresh, as the remain widget is: the widget settings start this service
        // again after a theme change, and the theme is read only in initView.
        refreshView();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the notification and unregisters both receivers before stopForeground(true),
        // which also removes the foreground notification.
        removeView();
        unregisterReceiver(batteryStatusReceiver);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(modeApplyReceiver);

        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting puts the rebuild on the handler's queue, so it runs after onReceive returns
            // instead of inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    };

    private BroadcastReceiver modeApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    };

    /**
     * Each call reads the theme, builds a fresh RemoteViews, rebinds all six tap targets and calls
     * startForeground with a new notification; refreshView depends on it for contentView and
     * notification.
     */
    public void initView() {
        SharedPreferences preferences = BatteryPrefManager.getSharedPreferences(this);
        if(BatteryPrefManager.getNotificationWidgetTheme(preferences) == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
            contentView = new RemoteViews(getPackageName(), R.layout.view_notification_widget_function_black);
        }
        else {
            contentView = new RemoteViews(getPackageName(), R.layout.view_notification_widget_function_white);
        }

        Intent optimizeIntent = OptimizeCleanActivity.newInstance(this, NotificationFunctionWidgetService.class.getSimpleName());
        optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 2001 to 2006 keep the PendingIntents apart. Extras do not count when the
        // system matches PendingIntents, so the Wi-Fi and flashlight service intents need
        // different codes. FLAG_CANCEL_CURRENT replaces any older PendingIntent with the same
        // code.
        PendingIntent optimizePendingIntent = PendingIntent.getActivity(this, 2001, optimizeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_optimize, optimizePendingIntent);

        Intent modeIntent = MainActivity.newInstance(this, NotificationFunctionWidgetService.class.getSimpleName(), MainActivity.Tab.MODE);
        modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent modePendingIntent = PendingIntent.getActivity(this, 2002, modeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_modes, modePendingIntent);

        Intent cleanupIntent = CleanerPromotionActivity.newInstance(this, NotificationFunctionWidgetService.class.getSimpleName());
        PendingIntent cleanupPendingIntent = PendingIntent.getActivity(this, 2003, cleanupIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_cleanup, cleanupPendingIntent);

        Intent wifiIntent = NotificationFunctionWidgetService.newInstance(this, Command.WIFI_TOGGLE);
        PendingIntent wifiPendingIntent = PendingIntent.getService(this, 2004, wifiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_wifi, wifiPendingIntent);

        Intent flashlightIntent = NotificationFunctionWidgetService.newInstance(this, Command.FLASHLIGHT_TOGGLE);
        PendingIntent flashlightPendingIntent = PendingIntent.getService(this, 2005, flashlightIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_flashlight, flashlightPendingIntent);

        Intent settingIntent = NotificationWidgetSettingActivity.newInstance(this);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(this, 2006, settingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.layout_theme, settingPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_togglewidget_statusbar);
        builder.setContent(contentView);
        notification = builder.build();

        // Called on every refresh with the same id, which keeps the service in the foreground and
        // swaps in the new notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void refreshView() {
        // A fresh RemoteViews each time, so the text actions do not pile up.
        initView();

        // Loaded before the getString calls below, which read the labels.
        LocaleManager.loadLocale(this);

        // contentView is set only in initView, called above.
        contentView.setTextViewText(R.id.text_optimize, getString(R.string.notification_optimize));
        contentView.setTextViewText(R.id.text_modes, getString(R.string.notification_modes));
        contentView.setTextViewText(R.id.text_cleanup, getString(R.string.notification_cleanup));
        contentView.setTextViewText(R.id.text_wifi, getString(R.string.notification_wifi));
        contentView.setTextViewText(R.id.text_flashlight, getString(R.string.notification_flashlight));
        contentView.setTextViewText(R.id.text_theme, getString(R.string.notification_theme));

        SharedPreferences preferences = BatteryPrefManager.getSharedPreferences(this);

        // The Wi-Fi icon is green when Wi-Fi is on; when it is off, it is white on the black theme
        // and medium gray on the white theme.
        if(DeviceSetting.getWifiEnabled(this)) {
            contentView.setInt(R.id.image_wifi, "setColorFilter", ContextCompat.getColor(this, R.color.green));
        }
        else {
            if(BatteryPrefManager.getNotificationWidgetTheme(preferences) == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
                contentView.setInt(R.id.image_wifi, "setColorFilter", ContextCompat.getColor(this, R.color.white));
            }
            else {
                contentView.setInt(R.id.image_wifi, "setColorFilter", ContextCompat.getColor(this, R.color.medium_gray));
            }
        }

        // A non-null camera means the torch was started, because flashlightToggle resets it to
        // null after any failure or when it turns the torch off.
        if(camera != null) {
            contentView.setInt(R.id.image_flashlight, "setColorFilter", ContextCompat.getColor(this, R.color.green));
        }
        else {
            if(BatteryPrefManager.getNotificationWidgetTheme(preferences) == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
                contentView.setInt(R.id.image_flashlight, "setColorFilter", ContextCompat.getColor(this, R.color.white));
            }
            else {
                contentView.setInt(R.id.image_flashlight, "setColorFilter", ContextCompat.getColor(this, R.color.medium_gray));
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posts the notification built in initView; it holds the same contentView, so the texts
        // and tints set above appear.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void removeView() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void wifiToggle() {
        // Sets Wi-Fi to the opposite of its current state. The refreshView in onStartCommand runs
        // right away and may still see the old state, so the Wi-Fi state broadcast that follows
        // redraws the icon again.
        DeviceSetting.setWifiEnabled(this, !DeviceSetting.getWifiEnabled(this));
    }

    /**
     * Static, so the open camera and the torch state outlive a single service instance within the
     * process; the handle stays open while the torch is on.
     */
    private static Camera camera = null;
    private void flashlightToggle() {
        if(checkCameraPermission()) {
            if(camera == null) {
                try {
                    // If opening or configuring fails, the catch releases any opened camera and
                    // sets the field back to null, so the icon shows the torch as off.
                    camera = Camera.open();

                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.setDisplayOrientation(90);

                    camera.setPreviewDisplay(null);
                    // A SurfaceTexture that is never shown gives the preview a target, so
                    // startPreview can run without a visible view.
                    camera.setPreviewTexture(new SurfaceTexture(0));

                    camera.startPreview();
                }
                catch (Exception e) {
                    e.printStackTrace();

                    if(camera != null) {
                        camera.release();
                    }

                    camera = null;
                }
            }
            else {
                // The second tap stops the preview and releases the camera; null marks the torch
                // as off for refreshView.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        else {
            startRequestCameraPermissionActivity();
        }
    }

    private boolean checkCameraPermission() {
        // Before API 23 (M), the permission is granted at install, so a runtime check is needed
        // only from M on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startRequestCameraPermissionActivity() {
        Intent intent = RequestCameraPermissionActivity.newInstance(this);
        // NEW_TASK is required to start an activity from a service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

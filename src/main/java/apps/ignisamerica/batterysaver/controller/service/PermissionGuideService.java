/*
 * Shows a full-screen overlay that walks the user through a permission, and removes it after five
 * seconds or when the overlay is tapped. onCreate applies the overlay theme, adds the window and
 * starts a timer. Either the timer or a tap calls stopSelf, and onDestroy then takes the window
 * down and cancels the timer.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 사용자가 설정 해야 하는 권한을 안내하는 서비스.
 *
 * Description :
 * 안내 화면을 오버레이로 띄우고, 5초가 지나거나 화면을 누르면 종료됨.
 */
public class PermissionGuideService extends Service {
    /**
     * Instances
     */
    private View rootView;
    /**
     * Runs the five-second countdown on its own thread; it is cancelled in onDestroy, so it does
     * not fire once a tap has already stopped the service.
     */
    private Timer timer;


    public PermissionGuideService() {

    }

    /**
     * Static Functions
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, PermissionGuideService.class);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before addWindow inflates the layout, so the overlay views take their styling from
        // OverlayTheme.
        setTheme(R.style.OverlayTheme);
        addWindow();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        }, TimeUnit.SECONDS.toMillis(5L));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start needs no work here because the window is added once, in onCreate, so a second
        // start while running adds no second overlay; the system does not restart the service
        // after a kill.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        removeWindow();
        timer.cancel();
    }


    private void addWindow() {
        LocaleManager.loadLocale(this);

        // A toast-type window that takes no focus and passes touches outside its bounds to the
        // windows below, while touches on the view itself still reach its click listener.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        rootView = layoutInflater.inflate(R.layout.view_permission_guide, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        windowManager.addView(rootView, params);

        AppCompatTextView tutorial1TextView =
                (AppCompatTextView) rootView.findViewById(R.id.text_tutorial_1);
        // The first line takes the app name as its format argument.
        tutorial1TextView.setText(getString(R.string.usage_permission_overlay_line1, getString(R.string.app_name)));

        AppCompatTextView tutorial2TextView =
                (AppCompatTextView) rootView.findViewById(R.id.text_tutorial_2);
        tutorial2TextView.setText(getString(R.string.usage_permission_overlay_line2));

        AppCompatTextView appNameTextView =
                (AppCompatTextView) rootView.findViewById(R.id.text_app_name);
        appNameTextView.setText(R.string.app_name);
    }


    private void removeWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Relies on onCreate having added rootView; onDestroy is the only caller.
        windowManager.removeView(rootView);
    }
}

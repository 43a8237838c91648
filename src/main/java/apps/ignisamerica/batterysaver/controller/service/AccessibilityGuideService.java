/*
 * Shows a full-screen translucent overlay of guide text for a few seconds and then stops itself.
 * onCreate adds the overlay through addWindow and schedules a Timer task that calls stopSelf after
 * five seconds. A tap anywhere on the overlay also calls stopSelf. Either path leads to onDestroy,
 * which removes the view kept in rootView and cancels the timer, so addWindow must have run before
 * onDestroy.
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
import android.view.WindowManager;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AccessibilityGuideService extends Service {

    private Timer timer;
    private View rootView;

    public static Intent newInstance(Context context) {
        return new Intent(context, AccessibilityGuideService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The theme is set before addWindow inflates the layout, so the inflated views resolve
        // their attributes from OverlayTheme.
        setTheme(R.style.OverlayTheme);

        addWindow();

        timer = new Timer();
        // Timer runs the task on its own background thread; after 5 s (5000 ms) it ends the
        // service if the user has not tapped first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        }, TimeUnit.SECONDS.toMillis(5));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NOT_STICKY means the system does not recreate the service after killing the process, so
        // the guide is not shown again on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeWindow();
        // Needed on the tap path, where the timed task has not fired yet and would otherwise still
        // run later.
        timer.cancel();
    }

    private void addWindow() {
        // Called before the getString calls below, so the texts are read after the locale is
        // loaded.
        LocaleManager.loadLocale(this);

        // Full-screen toast-type window; NOT_FOCUSABLE keeps key input with the window underneath,
        // and NOT_TOUCH_MODAL passes touches outside this window on to windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        LayoutInflater inflater = LayoutInflater.from(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent, so the window size comes from the params given to addView.
        rootView = inflater.inflate(R.layout.view_accessibility_guide, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        windowManager.addView(rootView, params);

        AppCompatTextView firstTutorialText = (AppCompatTextView) rootView.findViewById(R.id.text_tutorial_1);
        // The first line's string resource takes the app name as its format argument.
        firstTutorialText.setText(getString(R.string.power_optimize_accessibility_overlay_line1, getString(R.string.app_name)));

        AppCompatTextView secondTutorialText = (AppCompatTextView) rootView.findViewById(R.id.text_tutorial_2);
        secondTutorialText.setText(getString(R.string.power_optimize_accessibility_overlay_line2));

        AppCompatTextView appNameText = (AppCompatTextView) rootView.findViewById(R.id.text_app_name);
        appNameText.setText(R.string.app_name);
    }

    private void removeWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Removes the same rootView that addWindow added; it relies on addWindow having set it.
        windowManager.removeView(rootView);
    }
}

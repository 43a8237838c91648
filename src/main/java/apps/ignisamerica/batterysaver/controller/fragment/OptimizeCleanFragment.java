/*
 * Scans the device's running apps and power-related settings, estimates how many minutes of
 * battery an optimization would add, and then runs either a normal or a power optimization.
 * refreshView copies device state into the list adapter's five setting rows and its app list, then
 * derives normalExtendedTime and powerExtendedTime, which feed the time labels, the balloon text
 * and the finish screen. A timed scan animation runs on each creation, and only when it ends are
 * the buttons enabled and the estimate revealed. In the both-options layout, a balloon over the
 * power button bounces five times and then fades. A normal run changes the checked settings, kills
 * the listed apps from here and opens the finish screen after a fade-out, while a power run
 * changes the settings and hands the app list to PowerOptimizeService.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeAppsActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeFinishActivity;
import apps.ignisamerica.batterysaver.controller.activity.WhiteListActivity;
import apps.ignisamerica.batterysaver.controller.adapter.OptimizeCleanListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.SingleListAlertDialog;
import apps.ignisamerica.batterysaver.controller.service.PowerOptimizeService;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity.Brightness;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity.ScreenLock;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager.OptimizeOptionView;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the dialog listener so the options-view list dialog can deliver the user's choice
 * back through onSelectItem.
 */
public class OptimizeCleanFragment extends BaseFragment implements SingleListAlertDialog.ListDialogListener {


    /**
     * These are the bundle keys for the five checkbox states. onSaveInstanceState writes them, and
     * onCreateView reads them back when the fragment is recreated.
     */
    private static final String IS_OPTIMIZE_BRIGHTNESS = "is_optimize_brightness";
    private static final String IS_OPTIMIZE_SCREEN_LOCK = "is_optimize_screen_lock";
    private static final String IS_OPTIMIZE_BLUETOOTH = "is_optimize_bluetooth";
    private static final String IS_OPTIMIZE_AUTO_SYNC = "is_optimize_auto_sync";
    private static final String IS_OPTIMIZE_WIFI = "is_optimize_wifi";

    /**
     * The adapter holds the running-app list, the five checkbox states and the five row
     * visibilities. Every estimate and every optimize step reads its input through it.
     */
    private OptimizeCleanListAdapter adapter;
    private ProgressBar scanProgressBar;
    private ListView optimizeListView;
    private TextView appPackageTextView;
    private TextView scanTextView;
    private TextView timeLeftHourTextView;
    private TextView timeLeftMinTextView;
    private TextView timeExtendedHourTextView;
    private TextView timeExtendedMinTextView;
    private TextView timeExtendedHourUnitTextView;
    private TextView timeExtendedMinUnitTextView;
    private TextView plusTextView;
    private TextView timeExtendedTextView;
    private Button normalOptimizeButton;
    private Button powerOptimizeButton;
    /**
     * This handler is created together with the fragment. The balloon methods use it as the second
     * hop of their two-step post.
     */
    private Handler handler = new Handler();

    private AppCompatTextView balloonView;
    /**
     * These hold the bounce animators currently running. They are kept in fields so that a new
     * bounce or a hide can strip their listeners and cancel them.
     */
    private ObjectAnimator jumpBalloonAnim;
    private ObjectAnimator fallBalloonAnim;

    /**
     * These are minutes, recomputed on every refreshView. The optimize paths read them later, so
     * they reflect the state as of the last refresh, not the moment of the tap.
     */
    private int normalExtendedTime;
    private int powerExtendedTime;

    public OptimizeCleanFragment() {
    }

    /**
     * Attaches an empty argument bundle; no arguments are read back anywhere in this fragment.
     */
    public static OptimizeCleanFragment newInstance() {
        OptimizeCleanFragment fragment = new OptimizeCleanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_optimize_clean, container, false);

        // Shared preferences are read here only to seed the checkboxes on a fresh start.
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());


        //最適化ボタン
        normalOptimizeButton = (Button) rootView.findViewById(R.id.button_normal_optimize);
        // Optimizing needs permission to write system settings. When permission is granted, both
        // buttons and the list are disabled so a second tap cannot start another run; otherwise a
        // permission dialog is shown instead.
        normalOptimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWriteSystemSettings()) {
                    normalOptimizeButton.setEnabled(false);
                    powerOptimizeButton.setEnabled(false);
                    optimizeListView.setEnabled(false);
                    normalOptimize();
                }
                else {
                    showWriteSytemSettingsDialog();
                }
                // The tap event is logged whether or not the optimization actually started.
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeMiddle", "Tapped", "Optimize_Execute");
            }
        });
        //パワー最適化ボタン
        powerOptimizeButton = (Button) rootView.findViewById(R.id.button_power_optimize);
        powerOptimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A power run needs two things, checked in order: the accessibility service first,
                // then the write-settings permission. Only one setup dialog is shown per tap, for
                // the first requirement that is missing.
                if (isEnableAccessibilityService()) {
                    if (isWriteSystemSettings()) {
                        normalOptimizeButton.setEnabled(false);
                        powerOptimizeButton.setEnabled(false);
                        optimizeListView.setEnabled(false);
                        powerOptimize();
                    }
                    else {
                        showWriteSytemSettingsDialog();
                    }
                }
                else {
                    showAccessibilitySettingsDialog();
                }
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeMiddle", "Tapped", "Power_Optimize_Execute");
            }
        });

        // アニメーション用テキストのセット
        plusTextView = (TextView) rootView.findViewById(R.id.text_plus);
        timeExtendedTextView = (TextView) rootView.findViewById(R.id.text_time_extended);

        //スキャン中テキスト
        appPackageTextView = (TextView) rootView.findViewById(R.id.text_app_package);
        scanTextView = (TextView) rootView.findViewById(R.id.text_scan);

        // スキャン用プログレスバー
        scanProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_scan);

        // 残り/延長 時間テキスト
        timeLeftHourTextView = (TextView) rootView.findViewById(R.id.text_timeleft_hour);
        timeLeftMinTextView = (TextView) rootView.findViewById(R.id.text_timeleft_min);
        timeExtendedHourTextView = (TextView) rootView.findViewById(R.id.text_timeextended_hour);
        timeExtendedMinTextView = (TextView) rootView.findViewById(R.id.text_timeextended_min);
        timeExtendedHourUnitTextView = (TextView) rootView.findViewById(R.id.text_timeextended_hour_unit);
        timeExtendedMinUnitTextView = (TextView) rootView.findViewById(R.id.text_timeextended_min_unit);

        optimizeListView = (ListView) rootView.findViewById(R.id.list_optimize);
        // The spacer header and footer are added as non-selectable items, so they pad the list
        // without reacting to taps.
        optimizeListView.addHeaderView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);
        optimizeListView.addFooterView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);
        adapter = new OptimizeCleanListAdapter(getActivity());
        // The adapter's "more" action opens the full running-apps screen.
        adapter.setAppsClosedListener(new OptimizeCleanListAdapter.AppsClosedListener() {
            @Override
            public void onClickMore() {
                // 実行中アプリの一覧画面を表示する。
                Intent csIntent = OptimizeAppsActivity.newInstance(getActivity());
                startActivity(csIntent);
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeMiddle", "Tapped", "CheckAllExecutingApps");
            }
        });
        // Every toggle recomputes both estimates through refreshView(false), which updates the
        // labels but never reloads the app list.
        adapter.setOptimizeListener(new OptimizeCleanListAdapter.OptimizeListener() {
            @Override
            public void onClickBrightness(boolean isChecked) {
                refreshView(false);
            }
            @Override
            public void onClickScreenLock(boolean isChecked) {
                refreshView(false);
            }
            @Override
            public void onClickWifi(boolean isChecked) {
                refreshView(false);
            }
            @Override
            public void onClickBluetooth(boolean isChecked) {
                refreshView(false);
            }
            @Override
            public void onClickAutoSync(boolean isChecked) {
                refreshView(false);
            }
        });
        optimizeListView.setAdapter(adapter);

        balloonView = (AppCompatTextView) rootView.findViewById(R.id.text_balloon);

        // 復帰状態の場合はチェックを元に戻す
        if (savedInstanceState == null) {
            // On a fresh start, the checkboxes take the choices optimizeSettings last stored, so
            // the previous run's selections carry over.
            adapter.setIsBrightnessChecked(BatteryPrefManager.isOptimizeBrightness(pref));
            adapter.setIsSceenLockChecked(BatteryPrefManager.isOptimizeScreenLock(pref));
            adapter.setIsWifiChecked(BatteryPrefManager.isOptimizeWifi(pref));
            adapter.setIsBluetoothChecked(BatteryPrefManager.isOptimizeBluetooth(pref));
            adapter.setIsAutoSyncChecked(BatteryPrefManager.isOptimizeAutoSync(pref));
        }
        else {
            // On recreation, the bundle wins over preferences, so toggles the user changed but
            // never applied survive the restore.
            adapter.setIsBrightnessChecked(savedInstanceState.getBoolean(IS_OPTIMIZE_BRIGHTNESS));
            adapter.setIsSceenLockChecked(savedInstanceState.getBoolean(IS_OPTIMIZE_SCREEN_LOCK));
            adapter.setIsWifiChecked(savedInstanceState.getBoolean(IS_OPTIMIZE_WIFI));
            adapter.setIsBluetoothChecked(savedInstanceState.getBoolean(IS_OPTIMIZE_BLUETOOTH));
            adapter.setIsAutoSyncChecked(savedInstanceState.getBoolean(IS_OPTIMIZE_AUTO_SYNC));
        }

        if (savedInstanceState == null) {
            // This runs only on fresh creation. onResume calls refreshView(true) again right
            // afterward, so the first appearance refreshes twice.
            refreshView(true);

            // 最適化項目がない場合は、Finished画面に遷移をする。
            if (getExtendedTimeNormal() <= 0
                    && adapter.getBrightnessViewVisibility() == View.GONE
                    && adapter.getScreenLockViewVisibility() == View.GONE
                    && adapter.getWifiViewVisibility() == View.GONE
                    && adapter.getBluetoothViewVisibility() == View.GONE
                    && adapter.getAutoSyncViewVisibility() == View.GONE
                    ) {
                // When the normal estimate is zero or less and all five setting rows are hidden,
                // there is nothing to offer. The screen then jumps straight to the finish screen
                // in its already-optimized form, and the -1 time is not passed on.
                toFinishActivity(true, -1);
            }
        }

        setHasOptionsMenu(true);

        // The scan animation starts on every creation, including restores; its callbacks check
        // that the fragment is still attached before touching the views.
        startLoadAnimation();

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up settings changed elsewhere, such as after returning from
        // the whitelist screen or a permission screen. It also reloads the app list if the
        // interval has passed.
        refreshView(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreateView, so the unapplied checkbox choices
        // survive recreation.
        outState.putBoolean(IS_OPTIMIZE_BRIGHTNESS, adapter.isBrightnessChecked());
        outState.putBoolean(IS_OPTIMIZE_SCREEN_LOCK, adapter.isScreenLockChecked());
        outState.putBoolean(IS_OPTIMIZE_WIFI, adapter.isWifiChecked());
        outState.putBoolean(IS_OPTIMIZE_BLUETOOTH, adapter.isBluetoothChecked());
        outState.putBoolean(IS_OPTIMIZE_AUTO_SYNC, adapter.isAutoSyncChecked());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.optimize_clean, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two menu items consume the event; any other item is passed to the superclass, whose
        // answer is returned.
        boolean result = true;

        int id = item.getItemId();
        switch(id) {
            case R.id.action_white_list:
                // ホワイトリスト画面を表示させる
                toWhiteListActivity();
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeMiddle", "Tapped", "Open_Whitelist");
                break;
            case R.id.action_option_view:
                showPowerOptimizeSettingsDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }



    /**
     * 画面の表示を更新する
     */
    private  void refreshView(boolean isLoadAppList){

        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        // 前回の実行時刻が一定以上経過している場合は、アプリリストを最新化する。
        long beforeOptimizeTime = BatteryPrefManager.getOptimizeTime(pref);
        // The app list is reloaded only when the caller asks for it and more than
        // TASK_KILL_INTERVAL milliseconds have passed since the stored optimize time. Otherwise
        // the adapter keeps whatever list it already holds.
        if (DefBattery.TASK_KILL_INTERVAL < (System.currentTimeMillis() - beforeOptimizeTime)
                && isLoadAppList) {
            adapter.setAppPackageList(getRunningApps());
        }

        // 輝度の画面表示設定
        ModeEntity.Brightness brightnessType = Utils.getBrightnessType(
                DeviceSetting.getBrightnessAutoEnabled(getContext()),
                DeviceSetting.getBrightnessPersent(getContext())
        );
        // The brightness row is hidden when brightness is already 10%, 50% or automatic, because
        // optimizeSettings has nothing to lower in those cases.
        if (brightnessType == ModeEntity.Brightness.PERCENT_10
                ||brightnessType == ModeEntity.Brightness.PERCENT_50
                ||brightnessType == ModeEntity.Brightness.AUTO) {
            adapter.setBrightnessViewVisibility(View.GONE);
        }
        else {
            adapter.setBrightnessViewVisibility(View.VISIBLE);
        }

        // スクリーンロックの画面表示設定
        if (TimeUnit.MINUTES.toMillis(1) < DeviceSetting.getScreenTimeout(getContext())) {
            adapter.setScreenLockViewVisibility(View.VISIBLE);
        }
        else {
            adapter.setScreenLockViewVisibility(View.GONE);
        }

        // Wi-Fiの画面表示設定
        if (DeviceSetting.getWifiEnabled(getContext())) {
            adapter.setWifiViewVisibility(View.VISIBLE);
        }
        else {
            adapter.setWifiViewVisibility(View.GONE);
        }

        // Bluetoothの画面表示設定
        if (DeviceSetting.getBluetoothEnabled(getContext())) {
            adapter.setBluetoothViewVisibility(View.VISIBLE);
        }
        else {
            adapter.setBluetoothViewVisibility(View.GONE);
        }

        // 自動同期の画面表示設定
        if (DeviceSetting.getAsyncAutomaticallyEnabled(getContext())) {
            adapter.setAutoSyncViewVisibility(View.VISIBLE);
        }
        else {
            adapter.setAutoSyncViewVisibility(View.GONE);
        }

        // リストのポジションを保持する（画面の再描画を行うタイミングで、スクロールが最上に飛ぶため）
        int position = optimizeListView.getFirstVisiblePosition();
        int y;
        // Saving the first child's top offset, not only its position, keeps a partly scrolled row
        // at the same pixel offset after the rebuild.
        if(optimizeListView.getChildAt(0) != null) {
            y = optimizeListView.getChildAt(0).getTop();
        }
        else {
            y = 0;
        }
        // Invalidating the data set makes the list rebuild its rows so that the new visibilities
        // take effect. The saved scroll position is restored immediately afterward.
        adapter.notifyDataSetInvalidated();
        optimizeListView.setSelectionFromTop(position, y);

        // 電池の残り時間計算
        BatteryApplication csApp = (BatteryApplication) getActivity().getApplication();
        // The remaining time is computed from the battery level and scale cached on the
        // application object and comes back as hours in index 0 and minutes in index 1.
        Integer[] time = BatteryCalc.getBatteryRemainTime(getContext(), csApp.level, csApp.scale, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);
        timeLeftHourTextView.setText(String.valueOf(time[0]));
        timeLeftMinTextView.setText(String.valueOf(time[1]));

        // Both estimates are computed after the five visibilities have been updated, because
        // getExtendedTimeSettings counts only rows that are visible and checked.
        normalExtendedTime = getExtendedTimeNormal();
        powerExtendedTime = getExtendedTimePower();

        // 通常表示 / パワー表示 設定
        OptimizeOptionView optimizeOptionView = BatteryPrefManager.getOptimizeOptionViewSettings(pref);
        if (optimizeOptionView == OptimizeOptionView.ONLY_NORMAL) {
            // Minutes are split into hours and minutes; for example, 135 minutes shows as 2 and
            // 15.
            int timeExtendedHour = normalExtendedTime / 60;
            timeExtendedHourTextView.setText(String.valueOf(timeExtendedHour));
            int timeExtendedMin = normalExtendedTime % 60;
            timeExtendedMinTextView.setText(String.valueOf(timeExtendedMin));

            normalOptimizeButton.setVisibility(View.VISIBLE);
            normalOptimizeButton.setBackgroundResource(R.drawable.selector_btn_optimize_now);
            powerOptimizeButton.setVisibility(View.GONE);
        }
        else if (optimizeOptionView == OptimizeOptionView.ONLY_POWER) {
            // In power-only mode the labels show the power figure and only the power button is
            // visible.
            int timeExtendedHour = powerExtendedTime / 60;
            timeExtendedHourTextView.setText(String.valueOf(timeExtendedHour));
            int timeExtendedMin = powerExtendedTime % 60;
            timeExtendedMinTextView.setText(String.valueOf(timeExtendedMin));

            normalOptimizeButton.setVisibility(View.GONE);
            powerOptimizeButton.setVisibility(View.VISIBLE);
        }
        else {
            // This branch covers both-options mode and any other stored value. It shows the normal
            // figure, gives the normal button the cancel-style background and shows both buttons.
            // The balloon text set below always uses the power figure; for example, 95 minutes
            // gives 1 and 35.
            int timeExtendedHour = normalExtendedTime / 60;
            timeExtendedHourTextView.setText(String.valueOf(timeExtendedHour));
            int timeExtendedMin = normalExtendedTime % 60;
            timeExtendedMinTextView.setText(String.valueOf(timeExtendedMin));

            normalOptimizeButton.setVisibility(View.VISIBLE);
            normalOptimizeButton.setBackgroundResource(R.drawable.selector_btn_cancel);
            powerOptimizeButton.setVisibility(View.VISIBLE);
        }

        // バルーンの表示内容
        balloonView.setText(getString(R.string.remain_time, powerExtendedTime / 60, powerExtendedTime % 60));

    }



    /**
     * The work is posted twice, first to a new handler and then to the field handler. This pushes
     * the measurement behind the work already queued, so the view sizes are read later. startDelay
     * only delays the fade-in.
     */
    private void showBalloonView(long startDelay) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception is swallowed, such as one caused by getContext() returning
                        // null after the fragment detaches. In that case the balloon simply stays
                        // unshown.
                        try {
                            int[] point = new int[2];
                            powerOptimizeButton.getLocationInWindow(point);
                            int posX = point[0];
                            int posY = point[1];
                            float density = getContext().getResources().getDisplayMetrics().density;
                            // The balloon is centered horizontally on the power button, and its
                            // bottom edge is placed about 77 dp above the button's top. At a
                            // density of 2, that is 153.5 px plus the balloon's own height above
                            // the button.
                            balloonView.setX(posX + (powerOptimizeButton.getWidth() / 2.0f) - (balloonView.getWidth() / 2.0f));
                            balloonView.setY(posY - (77.0f * density - 0.5f) - (balloonView.getHeight()));

                            // The fade-in starts from alpha 0 whatever the current alpha is.
                            ObjectAnimator balloonAnim = ObjectAnimator.ofFloat(balloonView, "alpha", new float[]{0.0f, 1.0f});
                            balloonAnim.setStartDelay(startDelay);
                            balloonAnim.setDuration(500);
                            balloonAnim.start();
                        }
                        catch (Exception e) {
                            // 特に処理しない
                        }
                    }
                });
            }
        });
    }




    private void hideBalloonView() {
        // Running bounce animations are cancelled first. A cancel also calls the end callback,
        // so the listeners are removed first and the bounce chain stops.
        if (jumpBalloonAnim != null) {
            jumpBalloonAnim.removeAllListeners();
            jumpBalloonAnim.cancel();
        }
        if (fallBalloonAnim != null) {
            fallBalloonAnim.removeAllListeners();
            fallBalloonAnim.cancel();
        }
        // The fade-out starts from the current alpha, so a balloon that is only partly faded in
        // leaves without a jump in opacity.
        ObjectAnimator balloonAnim = ObjectAnimator.ofFloat(balloonView, "alpha", new float[]{balloonView.getAlpha(), 0.0f});
        balloonAnim.setDuration(500);
        balloonAnim.start();
    }


    /**
     * count is the number of bounces already completed. Each call runs one 500 ms jump and one 500
     * ms fall, and the fall's end calls back in with count + 1. Calls with counts 0 through 4 give
     * five bounces, and a call with count 5 hides the balloon. Only the first jump honors
     * startDelay, because the recursion passes 0.
     */
    private void startBalloonPopupAnim(final int count, long startDelay) {
        // Cancelling any previous bounce, without its end callback, keeps two chains from driving
        // the same view at once.
        if (jumpBalloonAnim != null) {
            jumpBalloonAnim.removeAllListeners();
            jumpBalloonAnim.cancel();
        }
        if (fallBalloonAnim != null) {
            fallBalloonAnim.removeAllListeners();
            fallBalloonAnim.cancel();
        }

        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 5回跳ねたらバルーンを消す
                        if (count < 5) {
                            // The jump eases out with a decelerate interpolator over 30 px, and
                            // the matching fall below accelerates back the same 30 px.
                            jumpBalloonAnim = ObjectAnimator.ofFloat(balloonView, "translationY", new float[]{balloonView.getY(), balloonView.getY() - 30.0f});
                            jumpBalloonAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The fall is built only when the jump ends. Because the
                                    // cancel paths remove listeners before cancelling, a cancelled
                                    // jump never starts a fall.
                                    fallBalloonAnim = ObjectAnimator.ofFloat(balloonView, "translationY", new float[]{balloonView.getY(), balloonView.getY() + 30.0f});
                                    fallBalloonAnim.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // This recursion is what advances the bounce count;
                                            // without it, the balloon would bounce once and stay
                                            // visible.
                                            startBalloonPopupAnim(count + 1, 0);
                                        }
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                    fallBalloonAnim.setDuration(500);
                                    fallBalloonAnim.setInterpolator(new AccelerateInterpolator());
                                    fallBalloonAnim.start();
                                }
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            jumpBalloonAnim.setStartDelay(startDelay);
                            jumpBalloonAnim.setDuration(500);
                            jumpBalloonAnim.setInterpolator(new DecelerateInterpolator());
                            jumpBalloonAnim.start();
                        }
                        else {
                            hideBalloonView();
                        }
                    }
                });
            }
        });
    }



    private void normalOptimize() {
        // The checked settings are applied before the apps are killed, and the fade-out animation
        // then leads to the finish screen carrying normalExtendedTime.
        optimizeSettings();
        optimizeTaskKill();
        optimizeAnimation();
    }


    private void powerOptimize() {
        optimizeSettings();

        // 実行中アプリがない場合は、そのまま完了画面に遷移をする
        if (adapter.getAppPackageList().size() > 0) {
            powerOptimizeTaskKill();
        }
        else {
            toFinishActivity(false, powerExtendedTime);
        }

    }


    /**
     * タスクキル
     */
    private void optimizeTaskKill() {
        ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // Each listed app is killed by its process id and, in addition, has its background
        // processes killed by package name through ActivityManager.
        for (PackageInfoEntity app: adapter.getAppPackageList()){
            Process.killProcess(app.getProcessId());
            activityManager.killBackgroundProcesses(app.getPackageName());
        }
    }

    /**
     * パワータスクキル（サービスに渡す）
     */
    private void powerOptimizeTaskKill() {
        // The service receives the app list and the power estimate. This activity then finishes at
        // once, and no finish screen is opened from here on this path.
        Intent intent = PowerOptimizeService.newInstance(getActivity(), adapter.getAppPackageList(), powerExtendedTime);
        getActivity().startService(intent);
        getActivity().finish();
    }


    /**
     * 各種設定項目の最適化
     */
    private void optimizeSettings() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();
        // Only visible rows are applied and recorded. A hidden row changes nothing on the device
        // and leaves its stored choice untouched.
        if (adapter.getBrightnessViewVisibility() == View.VISIBLE) {
            if (adapter.isBrightnessChecked()) {
                // Brightness is set to 50% and then switched to automatic, matching the
                // Brightness.AUTO target that getExtendedTimeSettings counts.
                DeviceSetting.setBrightnessPersent(getContext(), 50);
                DeviceSetting.setBrightnessAutoEnabled(getContext(), true);
            }
            // The choice is stored whether or not the row was checked, so an unchecked visible row
            // starts unchecked on the next visit.
            BatteryPrefManager.putIsOptimizeBrightness(edit, adapter.isBrightnessChecked());
        }
        if (adapter.getScreenLockViewVisibility() == View.VISIBLE) {
            if (adapter.isScreenLockChecked()) {
                // The screen timeout becomes 60000 ms, which is exactly the value that hides this
                // row on the next refresh.
                DeviceSetting.setScreenTimeout(getContext(), (int)TimeUnit.MINUTES.toMillis(1));
            }
            BatteryPrefManager.putIsOptimizeScreenLock(edit, adapter.isScreenLockChecked());
        }
        if (adapter.getWifiViewVisibility() == View.VISIBLE) {
            if (adapter.isWifiChecked()) {
                // Wi-Fi切
                DeviceSetting.setWifiEnabled(getContext(), false);
            }
            BatteryPrefManager.putIsOptimizeWifi(edit, adapter.isWifiChecked());
        }
        if (adapter.getBluetoothViewVisibility() == View.VISIBLE) {
            if (adapter.isBluetoothChecked()) {
                // Bluetooth切
                DeviceSetting.setBluetoothEnabled(getContext(), false);
            }
            BatteryPrefManager.putIsOptimizeBluetooth(edit, adapter.isBluetoothChecked());
        }
        if (adapter.getAutoSyncViewVisibility() == View.VISIBLE) {
            if (adapter.isAutoSyncChecked()) {
                // 自動同期OFF
                DeviceSetting.setAsyncAutomaticallyEnabled(getContext(), false);
            }
            BatteryPrefManager.putIsOptimizeAutoSync(edit, adapter.isAutoSyncChecked());
        }
        // apply() writes in the background. The stored choices are only read back when the
        // fragment is next created fresh.
        edit.apply();
    }


    /**
     * アニメーション設定
     */
    private void optimizeAnimation() {
        // The adapter fades out the app rows, and the finish screen follows only after that
        // animation ends.
        adapter.startFadeoutAppsAnimation(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // NullPointer回避
                if (getActivity() != null) {
                    // DeleyしてFinishActivityに遷移をする
                    Handler h = new Handler();
                    // The 300 ms pause comes after the fade ends. toFinishActivity checks the
                    // activity again because it can disappear during the pause.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toFinishActivity(false, normalExtendedTime);
                        }
                    }, 300);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }


    /**
     * 起動中のアプリ一覧を取得する
     */
    private ArrayList<PackageInfoEntity> getRunningApps() {
        // The pipeline loads every package, keeps only the running ones, drops the whitelisted
        // ones and sorts the rest by CPU rate.
        ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(getActivity());
        packageInfoList = PackageInfoUtil.filterOnlyRunningApps(packageInfoList);
        return PackageInfoUtil.sortCpuRate(PackageInfoUtil.filterWhiteListApps(getActivity(), packageInfoList));
    }


    /**
     * 延長時間を計算する（通常）
     */
    private int getExtendedTimeNormal(){
        // The normal estimate is the per-app task-kill minutes plus the minutes from the checked,
        // visible settings.
        int extendedTime = 0;
        extendedTime += getExtendedTimeTaskKill();
        extendedTime += getExtendedTimeSettings();

        return extendedTime;
    }

    /**
     * 延長時間を計算する（パワー）
     */
    private int getExtendedTimePower(){
        int extendedTime = 0;
        // The compound assignment adds a double to an int and truncates the result, so the power
        // figure rounds down. For example, a task-kill total of 7 minutes becomes 10.5 and is
        // stored as 10 before the settings time is added.
        extendedTime += getExtendedTimeTaskKill() * 1.5;
        extendedTime += getExtendedTimeSettings();

        return extendedTime;
    }


    /**
     * 延長時間を計算する：タスクキル
     */
    private int getExtendedTimeTaskKill(){
        // The per-app minutes are summed across the current list. For example, apps with CPU times
        // of 50, 250 and 5000 give 2 + 4 + 8 = 14 minutes, and an empty list gives 0.
        int extendedTime = 0;
        for(PackageInfoEntity app: adapter.getAppPackageList()){
            extendedTime+=getExtendedTimeTaskKill(app.getCpuTime());
        }
        return extendedTime;
    }


    /**
     * 延長時間を計算する：アプリ単位
     * @param cpuTime CPU使用時間
     * @return　延長時間(分)
     */
    private long getExtendedTimeTaskKill(long cpuTime){
        // The thresholds are inclusive at 100, 300, 301 and 2000. A value of 99 or any negative
        // value gives 2, 300 gives 4, 301 and 2000 both give 6, and 2001 gives 8. The long result
        // is added into an int sum by the caller.
        long extendedTime=0;

        if(cpuTime < 100){ // 100未満は延長2分
            extendedTime+=2;
        }
        else if (100 <= cpuTime && cpuTime <= 300){ // 100以上 300以下は延長4分
            extendedTime+=4;
        }
        else if (301 <= cpuTime && cpuTime <= 2000){
            extendedTime+=6;
        }
        else{ //それ以外
            extendedTime+=8;
        }

        return extendedTime;
    }

    /**
     * 延長時間を計算する：設定値(brightness, screen lock, wifi, bluetooth, sync)
     */
    private int getExtendedTimeSettings(){
        // Each target is the value optimizeSettings would set, or null when that row is hidden or
        // unchecked, so only the changes that would actually happen are counted.
        Brightness targetBrightnessType = adapter.getBrightnessViewVisibility() == View.VISIBLE && adapter.isBrightnessChecked()
                ? Brightness.AUTO : null;
        Boolean targetWifiOn = adapter.getWifiViewVisibility() == View.VISIBLE && adapter.isWifiChecked()
                ? false : null;
        ScreenLock targetScreenLockType = adapter.getScreenLockViewVisibility() == View.VISIBLE && adapter.isScreenLockChecked()
                ? ScreenLock.MIN_01 : null;
        Boolean targetBluetoothOn = adapter.getBluetoothViewVisibility() == View.VISIBLE && adapter.isBluetoothChecked()
                ? false : null;
        Boolean targetAutoSyncOn = adapter.getAutoSyncViewVisibility() == View.VISIBLE && adapter.isAutoSyncChecked()
                ? false : null;

        // The final argument is passed as null, so nothing is counted for it.
        return Utils.getAllPlusTime(getContext(), targetBrightnessType, targetWifiOn, targetScreenLockType, targetBluetoothOn, targetAutoSyncOn, null);
    }


    /**
     * 画面表示時のロード画面のアニメーションを行う
     */
    private void startLoadAnimation() {
        // The installed-app list only drives the scan display. It is unrelated to the running-app
        // list used for the estimates.
        PackageManager pm = getContext().getPackageManager();
        final List<ApplicationInfo> appList = pm.getInstalledApplications(0);

        // The bar's maximum is the number of installed apps, and the animator runs the progress
        // from 0 to the last index.
        scanProgressBar.setMax(appList.size());
        // プログレス・アニメーション： 開始値と終了値をセットして、プロパティ名で指定したセッターメソッドで値を操作する
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scanProgressBar, "progress", new int[]{0, appList.size() - 1});
        // After a 500 ms delay the bar fills over 1500 ms, so the scan reveal finishes about 2
        // seconds after creation.
        objectAnimator.setDuration(1500); // 動作時間をミリ秒で指定
        objectAnimator.setStartDelay(500);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            //アップデートリスナーを設定する。これでアニメーション中に呼ばれるリスナーを登録できます。
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // NullPointer回避
                if (getActivity() != null && isAdded() && !isDetached()) {

                    // The animated value is the current progress, used directly as an index into
                    // the installed-app list to show one package name per frame.
                    final ApplicationInfo app = appList.get((int) animation.getAnimatedValue());
                    appPackageTextView.setText(app.packageName);

                }
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // During the scan, the normal button is disabled and every estimate label is
                // hidden, so no time figure appears before the scan completes.
                normalOptimizeButton.setEnabled(false);
                scanProgressBar.setAlpha(1.0f);
                plusTextView.setAlpha(0.0f);
                timeExtendedTextView.setAlpha(0.0f);
                timeExtendedHourTextView.setAlpha(0.0f);
                timeExtendedHourUnitTextView.setAlpha(0.0f);
                timeExtendedMinTextView.setAlpha(0.0f);
                timeExtendedMinUnitTextView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // NullPointer回避
                if (getActivity() != null && isAdded() && !isDetached()) {
                    // Both buttons are enabled only here, which means neither optimize path can
                    // start until the scan finishes.
                    normalOptimizeButton.setEnabled(true);
                    powerOptimizeButton.setEnabled(true);
                    scanTextView.setText(R.string.scan);
                    appPackageTextView.setText(getString(R.string.complete));

                    List<Animator> animList = new ArrayList<>();

                    // The figures fade in together, while the hour unit, minutes and minute unit
                    // are staggered by 100, 200 and 300 ms.
                    ObjectAnimator plusAnim = ObjectAnimator.ofFloat(plusTextView, "alpha", new float[]{0.0f, 1.0f});
                    plusAnim.setStartDelay(0);
                    plusAnim.setDuration(500);
                    animList.add(plusAnim);
                    ObjectAnimator timeExtendedAnim = ObjectAnimator.ofFloat(timeExtendedTextView, "alpha", new float[]{0.0f, 1.0f});
                    timeExtendedAnim.setStartDelay(0);
                    timeExtendedAnim.setDuration(500);
                    animList.add(timeExtendedAnim);
                    ObjectAnimator hourAnim = ObjectAnimator.ofFloat(timeExtendedHourTextView, "alpha", new float[]{0.0f, 1.0f});
                    hourAnim.setStartDelay(0);
                    hourAnim.setDuration(500);
                    animList.add(hourAnim);
                    ObjectAnimator hourUnitAnim = ObjectAnimator.ofFloat(timeExtendedHourUnitTextView, "alpha", new float[]{0.0f, 1.0f});
                    hourUnitAnim.setStartDelay(100);
                    hourUnitAnim.setDuration(500);
                    animList.add(hourUnitAnim);
                    ObjectAnimator minAnim = ObjectAnimator.ofFloat(timeExtendedMinTextView, "alpha", new float[]{0.0f, 1.0f});
                    minAnim.setStartDelay(200);
                    minAnim.setDuration(500);
                    animList.add(minAnim);
                    ObjectAnimator minUnitAnim = ObjectAnimator.ofFloat(timeExtendedMinUnitTextView, "alpha", new float[]{0.0f, 1.0f});
                    minUnitAnim.setStartDelay(300);
                    minUnitAnim.setDuration(500);
                    animList.add(minUnitAnim);
                    // The progress bar fades out at the same moment the estimate fades in.
                    ObjectAnimator scanProgressAnim = ObjectAnimator.ofFloat(scanProgressBar, "alpha", new float[]{1.0f, 0.0f});
                    scanProgressAnim.setStartDelay(0);
                    scanProgressAnim.setDuration(500);
                    animList.add(scanProgressAnim);

                    ObjectAnimator optimizeFinishListViewAnim1 = ObjectAnimator.ofFloat(optimizeListView, "alpha", new float[]{0.0f, 1.0f});
                    optimizeFinishListViewAnim1.setStartDelay(0);
                    optimizeFinishListViewAnim1.setDuration(500);
                    animList.add(optimizeFinishListViewAnim1);
                    // The list slides up 200 px into place while it fades in.
                    ObjectAnimator optimizeFinishListViewAnim2 = ObjectAnimator.ofFloat(optimizeListView, "translationY", new float[]{200.0f, 0});
                    optimizeFinishListViewAnim2.setStartDelay(0);
                    optimizeFinishListViewAnim2.setDuration(500);
                    animList.add(optimizeFinishListViewAnim2);

                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(animList);
                    animSet.start();

                    SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
                    OptimizeOptionView optionView = BatteryPrefManager.getOptimizeOptionViewSettings(pref);
                    // The balloon appears only in both-options mode. The fade-in and the first
                    // jump share the same 2-second delay, so they start together after the reveal.
                    if (optionView == OptimizeOptionView.BOTH_OPTIONS) {
                        showBalloonView(TimeUnit.SECONDS.toMillis(2));
                        startBalloonPopupAnim(0, TimeUnit.SECONDS.toMillis(2));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }



    /**
     * 最適化完了画面に移動をする
     */
    private void toFinishActivity(boolean isAlreadyOptimized, int extendedTime) {
        // NullPointer回避
        if (getActivity() != null) {
            Intent intent;
            // The already-optimized form opens the finish screen without a time. Otherwise the
            // given minutes are passed along.
            if (isAlreadyOptimized) {
                intent = OptimizeFinishActivity.newInstance(getActivity());
            }
            else {
                intent = OptimizeFinishActivity.newInstance(getActivity(), extendedTime);
            }
            startActivity(intent);
            getActivity().finish();
            // The transition animation is suppressed, so the finish screen replaces this one
            // without a visible change.
            getActivity().overridePendingTransition(0, 0);
        }
    }


    /**
     * ホワイトリストを表示する
     */
    private void toWhiteListActivity() {
        // This activity stays open underneath, so returning from the whitelist triggers onResume
        // and refreshes the screen.
        Intent intent = WhiteListActivity.newInstance(getActivity());
        startActivity(intent);
    }


    private void showPowerOptimizeSettingsDialog() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        OptimizeOptionView settingValue = BatteryPrefManager.getOptimizeOptionViewSettings(pref);
        // The dialog preselects the id of the setting currently stored.
        SingleListAlertDialog singleListAlertDialog = SingleListAlertDialog.newInstance(
                getString(R.string.power_optimize_option_view),
                getResources().getStringArray(R.array.optimize_option_view_array),
                settingValue.getId());
        // The selection comes back through onSelectItem on this fragment.
        singleListAlertDialog.setCallbackListener(this);
        singleListAlertDialog.show(getFragmentManager(), "");
    }


    @Override
    public void onSelectItem(String tag, int which) {
        // The dialog's selected index is mapped to a setting by OptimizeOptionView.valueOf, and
        // the tag is not used.
        OptimizeOptionView optionView = OptimizeOptionView.valueOf(which);
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putOptimizeOptionViewSettings(edit, optionView);
        // commit() writes the new setting synchronously before refreshView reads it back.
        edit.commit();

        // The buttons and labels are redrawn for the new mode, and passing false keeps the current
        // app list.
        refreshView(false);

        if (optionView == OptimizeOptionView.ONLY_NORMAL) {
            // Single-button modes have no balloon, so any running bounce is cancelled and the
            // balloon fades out.
            hideBalloonView();
            TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
            trackManager.trackEvent("OptimizeMiddle", "Tapped", "Show_Option_Only_Normal");
        }
        else if (optionView == OptimizeOptionView.ONLY_POWER) {
            hideBalloonView();
            TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
            trackManager.trackEvent("OptimizeMiddle", "Tapped", "Show_Option_Only_Power");
        }
        else if (optionView == OptimizeOptionView.BOTH_OPTIONS) {
            // Switching to both-options mode shows the balloon and starts the bounce immediately,
            // with no delay.
            showBalloonView(0);
            startBalloonPopupAnim(0, 0);
            TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
            trackManager.trackEvent("OptimizeMiddle", "Tapped", "Show_Option_Both");
        }
    }


}

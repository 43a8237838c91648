/*
 * Shows the optimize tab: three animated ring gauges for battery percent, memory use and
 * running-app count, the remaining-time text, and a list of device toggles, a daily battery graph
 * and the top CPU-using apps. The list adapter is wrapped by a MoPub native ad adapter.
 * refreshView is the one path that reads device settings, the application's battery fields,
 * preferences and the log database, pushes them into the adapter and then animates or directly
 * sets the gauges. onResume, every toggle and graph click, system broadcasts, sync-setting
 * changes, configuration changes and mode-apply local broadcasts all call it. Listeners registered
 * in onResume are removed in onPause, and the EventBus registration lasts from onCreate to
 * onDestroy.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.AboutActivity;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.SettingActivity;
import apps.ignisamerica.batterysaver.controller.adapter.OptimizeTabListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.AboutBottomMenuDialog;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.database.BatteryLogDao;
import apps.ignisamerica.batterysaver.model.entity.BatteryLogEntity;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.MemoryManager;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;
import apps.ignisamerica.batterysaver.view.control.CircleView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SyncStatusObserver so that a change to the sync settings, delivered through
 * onStatusChanged, triggers the same refresh as the other state-change sources.
 */
public class OptimizeFragment extends BaseFragment implements SyncStatusObserver {
    private CircleView batteryCircleView;
    private CircleView memoryCircleView;
    private CircleView runningAppsCircleView;
    private TextView batteryTextView;
    private TextView memoryUsageTextView;
    private TextView runningAppsTextView;
    private TextView timeLeftHourTextView;
    private TextView timeLeftMinutesTextView;
    private ListView optimizeTabListView;

    private OptimizeTabListAdapter adapter;
    private AnimatorSet startAnimatorSet;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * normally the main thread. onStatusChanged posts to it because sync callbacks may arrive off
     * that thread, and views must only be touched on the main thread.
     */
    private Handler handler = new Handler();
    private StatesChangeReceiver receiver;
    private IntentFilter filter;
    private Ringtone ringtone;

    /**
     * Sorted by CPU rate, so indexes 0 to 2 feed the three top-consumer rows and the size feeds
     * the running-app gauge. It is replaced only when refreshView is called with isLoadAppList
     * true.
     */
    private List<PackageInfoEntity> runningApps = new ArrayList<>();
    /**
     * Holds the 25 hourly entries for the adapter's current day from getBatteryLog. It is replaced
     * only when refreshView is called with isLoadLogList true, for example on resume or on a graph
     * day change.
     */
    private List<BatteryLogEntity> batteryLogList = new ArrayList<>();
    /**
     * True from view creation until the first gauge animation ends. While it is true, refreshView
     * animates the rings from zero. After that it sets the angles directly.
     */
    private boolean animStartFlg;

    private OptimizeTabListener listener;
    /**
     * The opaque token returned by ContentResolver.addStatusChangeListener in onResume. It is the
     * only handle removeStatusChangeListener in onPause accepts.
     */
    private Object stateChangeHandler;
    private MoPubAdAdapter adAdapter;

    /**
     * Attaches an empty arguments bundle, so the fragment carries no launch parameters.
     */
    public static OptimizeFragment newInstance() {
        OptimizeFragment fragment = new OptimizeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus起動
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_optimize, container, false);

        batteryCircleView = (CircleView) rootView.findViewById(R.id.circle_battery);
        memoryCircleView = (CircleView) rootView.findViewById(R.id.circle_memory);
        runningAppsCircleView = (CircleView) rootView.findViewById(R.id.circle_running_apps);
        batteryTextView = (TextView) rootView.findViewById(R.id.text_battery);
        memoryUsageTextView = (TextView) rootView.findViewById(R.id.text_memory);
        runningAppsTextView = (TextView) rootView.findViewById(R.id.text_apps);
        timeLeftHourTextView = (TextView) rootView.findViewById(R.id.text_hour);
        timeLeftMinutesTextView = (TextView) rootView.findViewById(R.id.text_min);

        Button optimizeButton = (Button) rootView.findViewById(R.id.button_optimize);
        // Opens the clean screen first, then records the tap through a TrackManager built from the
        // application's two trackers.
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = OptimizeCleanActivity.newInstance(getActivity());
                startActivity(intent);

                TrackManager trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","Optimize");
            }
        });

        optimizeTabListView = (ListView) rootView.findViewById(R.id.list_optimize);
        // The header and footer spacer rows are added with null data and isSelectable false, so
        // they cannot be clicked. The header still counts as position 0 in the ListView's
        // positions.
        optimizeTabListView.addHeaderView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);
        optimizeTabListView.addFooterView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);

        adapter = new OptimizeTabListAdapter(getActivity());
        adapter.setSwitchListener(new OptimizeTabListAdapter.SwitchListener() {
            @Override
            public void onClickWifi(View v) {
                // Inverts the current Wi-Fi state. Passing false, false re-reads every setting
                // into the adapter but reuses the cached app list and log list.
                DeviceSetting.setWifiEnabled(getActivity(), !DeviceSetting.getWifiEnabled(getActivity()));
                refreshView(false,false);
            }

            @Override
            public void onClickData(View v) {
                if(DeviceSetting.getMobileDataEnabledMethod(getActivity())) {
                    DeviceSetting.setMobileDataEnabledMethod(getActivity(), false);
                } else {
                    DeviceSetting.setMobileDataEnabledMethod(getActivity(), true);
                }
                refreshView(false,false);
            }

            @Override
            public void onClickGps(View v) {
                // Unlike the other toggles, this reads no current state here. The fragment itself
                // is handed to DeviceSetting, and the rows are refreshed afterwards.
                DeviceSetting.setGpsEnabled(getActivity(), OptimizeFragment.this);
                refreshView(false,false);
            }

            @Override
            public void onClickBrightness(View v) {
                // Brightness steps through a cycle: AUTO to 10 percent, then 50, 80 and 100
                // percent, and any other type back to auto with 50 percent stored. When
                // isWriteSystemSettings is false, nothing is changed and the permission dialog is
                // shown instead.
                if(isWriteSystemSettings()) {
                    ModeEntity.Brightness type = Utils.getBrightnessType(
                            DeviceSetting.getBrightnessAutoEnabled(getActivity())
                            , DeviceSetting.getBrightnessPersent(getActivity()));
                    if(type == ModeEntity.Brightness.AUTO) {
                        DeviceSetting.setBrightnessAutoEnabled(getActivity(), false);
                        DeviceSetting.setBrightnessPersent(getActivity(), ModeEntity.Brightness.PERCENT_10.getValue());
                    } else if(type == ModeEntity.Brightness.PERCENT_10) {
                        DeviceSetting.setBrightnessAutoEnabled(getActivity(), false);
                        DeviceSetting.setBrightnessPersent(getActivity(), ModeEntity.Brightness.PERCENT_50.getValue());
                    } else if(type == ModeEntity.Brightness.PERCENT_50) {
                        DeviceSetting.setBrightnessAutoEnabled(getActivity(), false);
                        DeviceSetting.setBrightnessPersent(getActivity(), ModeEntity.Brightness.PERCENT_80.getValue());
                    } else if(type == ModeEntity.Brightness.PERCENT_80) {
                        DeviceSetting.setBrightnessAutoEnabled(getActivity(), false);
                        DeviceSetting.setBrightnessPersent(getActivity(), ModeEntity.Brightness.PERCENT_100.getValue());
                    } else {
                        // This branch catches PERCENT_100 and any type the chain above does not
                        // name, so the cycle wraps around to automatic brightness.
                        DeviceSetting.setBrightnessAutoEnabled(getActivity(), true);
                        DeviceSetting.setBrightnessPersent(getActivity(), ModeEntity.Brightness.PERCENT_50.getValue());
                    }
                    refreshView(false,false);
                } else {
                    showWriteSytemSettingsDialog();
                }
            }

            @Override
            public void onClickTime(View v) {
                if(isWriteSystemSettings()) {
                    // The timeout cycles SEC_15, SEC_30, MIN_01, MIN_02, MIN_10, MIN_30. Any other
                    // type, including MIN_30, wraps back to SEC_15. The cast narrows the enum
                    // value to the int that setScreenTimeout takes.
                    ModeEntity.ScreenLock type = Utils.getScreenLockType(DeviceSetting.getScreenTimeout(getActivity()));
                    if (type == ModeEntity.ScreenLock.SEC_15) {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.SEC_30.getValue());
                    } else if (type == ModeEntity.ScreenLock.SEC_30) {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.MIN_01.getValue());
                    } else if (type == ModeEntity.ScreenLock.MIN_01) {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.MIN_02.getValue());
                    } else if (type == ModeEntity.ScreenLock.MIN_02) {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.MIN_10.getValue());
                    } else if (type == ModeEntity.ScreenLock.MIN_10) {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.MIN_30.getValue());
                    } else {
                        DeviceSetting.setScreenTimeout(getActivity(), (int) ModeEntity.ScreenLock.SEC_15.getValue());
                    }
                    refreshView(false,false);
                } else {
                    showWriteSytemSettingsDialog();
                }
            }

            @Override
            public void onClickSync(View v) {
                // Flips the automatic-sync state. The resulting sync-settings change can also
                // reach onStatusChanged, which refreshes once more through the handler.
                if (DeviceSetting.getAsyncAutomaticallyEnabled(getActivity())) {
                    DeviceSetting.setAsyncAutomaticallyEnabled(getActivity(), false);
                } else {
                    DeviceSetting.setAsyncAutomaticallyEnabled(getActivity(), true);
                }
                refreshView(false,false);
            }

            @Override
            public void onClickPlane(View v) {
                if (DeviceSetting.getPlaneEnabled(getActivity())) {
                    DeviceSetting.setPlaneEnabled(getActivity(), false);
                } else {
                    DeviceSetting.setPlaneEnabled(getActivity(), true);
                }
                refreshView(false,false);
            }

            @Override
            public void onClickVol(View v) {
                // The sound mode cycles from silent to vibrate, vibrate to normal, and normal to
                // silent. The silence check must come first: the else-if reads the vibrate state
                // only when silence is off. Entering vibrate buzzes for 300 ms, and entering
                // normal plays the notification ringtone briefly as feedback.
                if (DeviceSetting.getSilenceEnabled(getActivity())) {
                    DeviceSetting.setSilenceEnabled(getActivity(), false);
                    DeviceSetting.setVibrateEnabled(getActivity(), true);
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService( Context.VIBRATOR_SERVICE );
                    vibrator.vibrate( 300 );

                } else if (DeviceSetting.getVibrateEnabled(getActivity())) {
                    DeviceSetting.setVibrateEnabled(getActivity(), false);
                    DeviceSetting.setSilenceEnabled(getActivity(), false);
                    // The ringtone can be null, for example when no default notification sound
                    // resolves, so every use of it is guarded.
                    if(ringtone != null) ringtone.play();
                    final Timer ringtime = new Timer();
                    // The stop runs on the Timer's background thread after 1000 ms; the Timer is
                    // then cancelled, which ends its thread.
                    ringtime.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(ringtone != null) ringtone.stop();
                            ringtime.cancel();
                        }
                    }, 1000);
                } else {
                    DeviceSetting.setVibrateEnabled(getActivity(), true);
                    DeviceSetting.setSilenceEnabled(getActivity(), true);
                }
                refreshView(false,false);
            }

            @Override
            public void onClickRotate(View v) {
                // Auto-rotation is a system setting, so it needs the same write-permission check
                // as brightness and timeout. Without the permission the dialog is shown and the
                // state is left as is.
                if(isWriteSystemSettings()) {
                    if (DeviceSetting.getOriantationEnabled(getActivity())) {
                        DeviceSetting.setOriantationEnabled(getActivity(), false);
                    } else {
                        DeviceSetting.setOriantationEnabled(getActivity(), true);
                    }
                    refreshView(false,false);
                } else {
                    showWriteSytemSettingsDialog();
                }
            }

            @Override
            public void onClickBluetooth(View v) {
                // Flips Bluetooth. A resulting adapter STATE_CHANGED broadcast also reaches
                // StatesChangeReceiver while the fragment is resumed.
                if (DeviceSetting.getBluetoothEnabled(getActivity())) {
                    DeviceSetting.setBluetoothEnabled(getActivity(), false);
                } else {
                    DeviceSetting.setBluetoothEnabled(getActivity(), true);
                }
                refreshView(false,false);
            }
        });
        adapter.setGraphListener(new OptimizeTabListAdapter.GraphListener() {
            @Override
            public void onClickPreviousButton(View v) {
                // Moves the adapter's graph day back by one. Calendar.add rolls months and years
                // correctly, so stepping back from the first of a month gives the last day of the
                // previous month. Passing true as the second argument reloads the 25 hourly log
                // rows for the new day.
                Calendar currentTime = adapter.getCurrentCalendar();
                currentTime.add(Calendar.DAY_OF_MONTH, -1);
                adapter.setCurrentCalendar(currentTime);
                refreshView(false, true);
                TrackManager trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","BatteryHistory_PrevPeriod");
            }

            @Override
            public void onClickNextButton(View v) {
                // Same as the previous-day handler but one day forward. Nothing here limits how
                // far forward or back the day can go.
                Calendar currentTime = adapter.getCurrentCalendar();
                currentTime.add(Calendar.DAY_OF_MONTH, 1);
                adapter.setCurrentCalendar(currentTime);
                refreshView(false, true);
                TrackManager trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","BatteryHistory_NextPeriod");
            }
        });
        adapter.setRankingListener(new OptimizeTabListAdapter.RankingListener() {
            @Override
            public void onClickCheckAll(View v) {
                // Forwards the tap only when a host has set a listener through setListener.
                // Without one, the event is only tracked.
                if (listener != null) listener.onClickCheckAll(v);
                TrackManager trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","CheckTopConsumingApps");
            }
        });
        // The ListView gets the wrapping MoPub adapter, not the list adapter itself. Its item
        // positions therefore include ad rows, while refreshView keeps updating the inner adapter.
        adAdapter = getMopubNativeAdAdapter(adapter);
        optimizeTabListView.setAdapter(adAdapter);

        // Resolves the default notification sound once per created view. The volume toggle uses
        // it, and onPause stops it.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getActivity(), notification);

        // Every action in this filter goes to StatesChangeReceiver, which refreshes without
        // checking the action. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in
        // onResume also delivers the current battery state at once.
        receiver = new StatesChangeReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("android.intent.action.AIRPLANE_MODE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

        // Reset on each new view, so the first refresh after the view is recreated animates the
        // gauges again.
        animStartFlg = true;

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView(false,false);
    }

    @Override
    public void onResume() {
        // Requests ads for the placement id in the string resource on every resume. The null check
        // covers a resume without a created view.
        if(adAdapter != null) adAdapter.loadAds(getString(R.string.mopub__native__optimize_top));
        super.onResume();
        // Reloads both the app list and the battery log on every resume. Only then are the
        // receivers, the sync listener and the local mode receiver registered, and onPause removes
        // them again.
        refreshView(true,true);
        getActivity().registerReceiver(receiver, filter);
        stateChangeHandler = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, this);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(modeApplyReceiver, new IntentFilter(ModeFragment.BROADCAST_APPLY_MODE));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a ringtone still playing from the volume toggle so it does not continue after the
        // screen leaves.
        if(ringtone != null) ringtone.stop();
        // Each unregister here pairs with a register in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two methods must
        // stay balanced.
        getActivity().unregisterReceiver(receiver);
        ContentResolver.removeStatusChangeListener(stateChangeHandler);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(modeApplyReceiver);
    }

    @Override
    public void onDestroyView() {
        // Releases the ad adapter with the view. onCreateView builds a new one when the view is
        // recreated.
        if(adAdapter != null) adAdapter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus解除
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the menu from the resource, then adjusts it. In A/B navigation variant B, the
        // overflow item is removed. The promotion icon switches to its "on" image when the stored
        // notify count is below the control's appStoreNotify. For example, a stored 2 against a
        // control value of 3 shows "on". After toPromotionActivity stores 3, the icon reverts.
        inflater.inflate(R.menu.optimize_tab, menu);

        SharedPreferences pref = getActivity().getSharedPreferences(DefBattery.PRE_NAME, Activity.MODE_PRIVATE);
        if (BatteryPrefManager.getABTestNavigation(pref) == BatteryPrefManager.ABTestNavigation.B) {
            menu.removeItem(R.id.action_menu);
        }
        BatteryApplication app = BatteryApplication.getInstance(getActivity());
        if (app.getControl() != null &&
                pref.getInt("pre_key_app_story_notify", 0) < app.getControl().appStoreNotify) {
            menu.findItem(R.id.action_promotion).setIcon(R.drawable.btn_inbox_on);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The trackManager declared in the first case stays in scope for the whole switch block,
        // so the second case reuses the name without declaring it again.
        switch (id) {
            case R.id.action_promotion:
                toPromotionActivity();
                TrackManager trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","Open_IgnisAppStore");
                return true;
            case R.id.action_menu:
                showBottomSheetMenu();
                trackManager = new TrackManager(getActivity()
                        , BatteryApplication.getInstance(getActivity()).getAwsTracker()
                        , BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("Optimize","Tapped","Open_BottomSheet");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one animator per ring, each driving the view's drawAngle property from 0 to its
     * target over 1500 ms with a bounce. The starts are staggered at 500, 700 and 900 ms, so the
     * rings settle in order: battery, memory, apps. ObjectAnimator finds the property through
     * CircleView's setDrawAngle.
     */
    private void startAnimation(float batteryAngle, float memoryAngle, float appsAngle) {
        List<Animator> animatorList = new ArrayList<>();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(batteryCircleView, "drawAngle", 0, batteryAngle);
        anim1.setInterpolator(new BounceInterpolator());
        // Each frame invalidates the ring so the newly set angle is drawn. refreshView also pairs
        // setDrawAngle with invalidate.
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                batteryCircleView.invalidate();
            }
        });
        anim1.setDuration(1500);
        anim1.setStartDelay(500);
        animatorList.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(memoryCircleView, "drawAngle", 0, memoryAngle);
        anim2.setInterpolator(new BounceInterpolator());
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                memoryCircleView.invalidate();
            }
        });
        anim2.setDuration(1500);
        anim2.setStartDelay(700);
        animatorList.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(runningAppsCircleView, "drawAngle", 0, appsAngle);
        anim3.setInterpolator(new BounceInterpolator());
        anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                runningAppsCircleView.invalidate();
            }
        });
        anim3.setDuration(1500);
        anim3.setStartDelay(900);
        animatorList.add(anim3);

        // A new set is built and started only when none exists or the previous one is no longer
        // started. While one is running, the animators created above are dropped and the running
        // set keeps its original targets.
        if (startAnimatorSet == null || !startAnimatorSet.isStarted()) {
            startAnimatorSet = new AnimatorSet();
            startAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the set finishes, later refreshView calls set angles directly instead
                    // of animating.
                    animStartFlg = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            startAnimatorSet.playTogether(animatorList);
            startAnimatorSet.start();
        }
    }

    // Viewに表示されるデータをリフレッシュする
    public void refreshView(boolean isLoadAppList, boolean isLoadLogList) {
        // The expensive loads (package scan and the 25 database queries) run only when their flag
        // is true. Calls with false reuse the cached lists and only re-read cheap state.
        if(isLoadAppList) runningApps = getRunningApps();
        if(isLoadLogList) batteryLogList = getBatteryLog();

        BatteryApplication app = (BatteryApplication) getActivity().getApplication();

        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());

        // Memory use is (total − free) / total as a percentage. For example, a total of 4000 with
        // 1000 free gives 75. The value also drives the memory ring.
        float memoryUsageFloat = (((float) MemoryManager.getTotalMemory() - (float) MemoryManager.getFreeMemory(getActivity()))
                / (float) MemoryManager.getTotalMemory()) * 100f;

        // "%.0f" rounds to a whole number with no decimals, so 75.6 shows as "76".
        memoryUsageTextView.setText(String.format("%.0f", memoryUsageFloat));

        // Index 0 of the result goes to the hours text and index 1 to the minutes text.
        Integer[] remainTime = BatteryCalc.getBatteryRemainTime(getActivity(), app.level, app.scale, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);
        batteryTextView.setText(String.valueOf(app.percent));
        timeLeftHourTextView.setText(String.valueOf(remainTime[0]));
        timeLeftMinutesTextView.setText(String.valueOf(remainTime[1]));

        // 温度表示の変換
        String selectTempUnit = BatteryPrefManager.getTemperatureUnit(pref);
        // A saved temperature-unit preference decides the unit. Only when none is saved does the
        // language choose it: first the saved language code, and when that is null or empty, the
        // device locale's language.
        if(selectTempUnit != null) {
            if (selectTempUnit.equals(getString(R.string.key_pref_value_temperature_unit_f))) {
                adapter.setTemperature(Utils.celsiusToFahrenheit(app.temperature));
                adapter.setTemperatureUnit(getString(R.string.temperature_unit_f));
            } else {
                adapter.setTemperature(app.temperature);
                adapter.setTemperatureUnit(getString(R.string.temperature_unit_c));
            }
        } else {
            String currentLocale = BatteryPrefManager.getLanguageCode(pref);
            if (currentLocale == null || currentLocale.equals("")) currentLocale = Locale.getDefault().getLanguage();
            if(currentLocale.equals(Locale.ENGLISH.getLanguage()))  {
                // 英語の場合は°Fを表示
                adapter.setTemperature(Utils.celsiusToFahrenheit(app.temperature));
                adapter.setTemperatureUnit(getString(R.string.temperature_unit_f));
            } else {
                // 英語以外の場合は℃を表示
                adapter.setTemperature(app.temperature);
                adapter.setTemperatureUnit(getString(R.string.temperature_unit_c));
            }
        }
        adapter.setVoltage(app.voltage);

        // Every toggle is read back from the device rather than taken from what a click requested.
        // The rows therefore show the real state even when a change did not apply.
        adapter.setWifiButtonChecked(DeviceSetting.getWifiEnabled(getActivity()));
        adapter.setDataButtonChecked(DeviceSetting.getMobileDataEnabledMethod(getActivity()));

        ModeEntity.Brightness brightnessType = Utils.getBrightnessType(
                DeviceSetting.getBrightnessAutoEnabled(getActivity())
                , DeviceSetting.getBrightnessPersent(getActivity()));
        adapter.setBrightnessButtonType(brightnessType);

        adapter.setSyncButtonChecked(DeviceSetting.getAsyncAutomaticallyEnabled(getActivity()));
        adapter.setGpsButtonChecked(DeviceSetting.getGpsEnabled(getActivity()));
        adapter.setPlaneButtonChecked(DeviceSetting.getPlaneEnabled(getActivity()));
        adapter.setBluetoothButtonChecked(DeviceSetting.getBluetoothEnabled(getActivity()));
        adapter.setVolButtonType(DeviceSetting.getSoundMode(getActivity()));

        ModeEntity.ScreenLock screenLockType = Utils.getScreenLockType(DeviceSetting.getScreenTimeout(getActivity()));
        adapter.setScreenLockType(screenLockType);
        adapter.setRotateButtonChecked(DeviceSetting.getOriantationEnabled(getActivity()));
        adapter.setBatteryLogArray(batteryLogList);

        // The running count is shown only when more than TASK_KILL_INTERVAL has passed since the
        // saved optimize time. Right after an optimize, both the text and the app ring show 0,
        // even though runningApps may still be full.
        int apps = 0;
        long time = BatteryPrefManager.getOptimizeTime(pref);
        if(DefBattery.TASK_KILL_INTERVAL < System.currentTimeMillis() - time) {
            apps = runningApps.size();
            runningAppsTextView.setText(String.valueOf(apps));
        } else {
            runningAppsTextView.setText(String.valueOf(apps));
        }
        // Each top-consumer slot is set only when the list has an app at that index. With two
        // running apps, the third slot is not set by this call.
        if(0 < runningApps.size()) {
            adapter.setTopConsumeApp1(runningApps.get(0));
        }
        if(1 < runningApps.size()) {
            adapter.setTopConsumeApp2(runningApps.get(1));
        }
        if(2 < runningApps.size()) {
            adapter.setTopConsumeApp3(runningApps.get(2));
        }

        // The scroll position is saved before invalidating and restored after. getChildAt(0) is
        // the first visible child, and its top may be negative when that row is partly scrolled
        // off. With no children, the offset defaults to 0.
        int index = optimizeTabListView.getFirstVisiblePosition() ;
        int topOfFirst = 0;
        if(optimizeTabListView.getChildAt(0) != null) {
            topOfFirst = optimizeTabListView.getChildAt(0).getTop();
        }

        adapter.notifyDataSetInvalidated();

        optimizeTabListView.setSelectionFromTop(index,topOfFirst);

        // Percentages map onto the 360-degree ring at 3.6 degrees per percent, so 50 percent
        // becomes 180 degrees. Apps use 12 degrees each, capped at 360: 10 apps give 120, and 30
        // or more fill the ring.
        float batteryAngle = app.percent * 3.6f;
        float memoryAngle = memoryUsageFloat * 3.6f;
        float appAngle;
        if (360f < apps * 12f) {
            appAngle = 360f;
        } else {
            appAngle = apps * 12f;
        }
        // The animation path leaves the rings at their targets when it ends. Otherwise the angles
        // are set at once and each ring is redrawn.
        if(animStartFlg) {
            startAnimation(batteryAngle, memoryAngle, appAngle);
        } else {
            batteryCircleView.setDrawAngle(batteryAngle);
            batteryCircleView.invalidate();
            memoryCircleView.setDrawAngle(memoryAngle);
            memoryCircleView.invalidate();
            runningAppsCircleView.setDrawAngle(appAngle);
            runningAppsCircleView.invalidate();
        }
    }

    /**
     * The host screen supplies this, and the check-all row forwards its tap to it. It may stay
     * null.
     */
    public void setListener(OptimizeTabListener listener) {
        this.listener = listener;
    }

    // 対象アプリ一覧の取得メソッド
    private ArrayList<PackageInfoEntity> getRunningApps() {
        // Loads every installed package, keeps only the running ones, and sorts them by CPU rate
        // for the top-consumer rows.
        ArrayList<PackageInfoEntity> totalAppList = PackageInfoUtil.loadAllPackage(getActivity());
        ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.filterOnlyRunningApps(totalAppList);
        return PackageInfoUtil.sortCpuRate(packageInfoList);
    }

    // バッテリーログ情報取得メソッド
    private List<BatteryLogEntity> getBatteryLog() {
        // Queries one log entry per hour for the adapter's current day. The day string is
        // formatted and then re-parsed with the same default locale, so the two stay consistent.
        List<BatteryLogEntity> batteryLogArray = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String nowDateStr = format.format(adapter.getCurrentCalendar().getTime());

        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
            //読み込み可能
            db = helper.getReadableDatabase();
            BatteryLogDao dao = new BatteryLogDao(db);
            SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy/MM/dd H", Locale.getDefault());
            // The loop runs from 0 through 24, giving 25 entries. SimpleDateFormat is lenient by
            // default, so hour 24 parses as 00:00 of the next day. Each result is appended as
            // returned, so list index i corresponds to hour i.
            for (int i = 0; i <= 24; i++) {
                try {
                    String selectTimeStr = nowDateStr + " " + i;
                    Date selectTime = hourFormat.parse(selectTimeStr);
                    BatteryLogEntity entity = dao.selectByTime(selectTime.getTime());
                    batteryLogArray.add(entity);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                //close
                db.close();
            }
        }
        return batteryLogArray;
    }

    /**
     * When remote control data exists, its appStoreNotify is saved synchronously with commit, and
     * the menu is invalidated. onCreateOptionsMenu then runs again and, since the stored value now
     * equals the control value, shows the default icon. The store screen opens whether or not
     * control data exists.
     */
    private void toPromotionActivity() {
        BatteryApplication app = BatteryApplication.getInstance(getActivity());

        if(app.getControl() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences(DefBattery.PRE_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("pre_key_app_story_notify", app.getControl().appStoreNotify);
            edit.commit();
            getActivity().supportInvalidateOptionsMenu();
        }
        Intent intent = IgnisAppStoreActivity.newInstance(getActivity());
        startActivity(intent);
    }

    /**
     * Each bottom-sheet choice starts one activity: settings, the app store screen or about. The
     * dialog is shown with an empty tag.
     */
    private void showBottomSheetMenu() {
        AboutBottomMenuDialog dialog = AboutBottomMenuDialog.newInstance();
        dialog.setCallbackListener(new AboutBottomMenuDialog.AboutBottomMenuListener() {
            @Override
            public void onClickSetting() {
                Intent intent = SettingActivity.newInstance(getActivity());
                startActivity(intent);
            }

            @Override
            public void onClickFamilyApps() {
                Intent intent = IgnisAppStoreActivity.newInstance(getActivity());
                startActivity(intent);
            }

            @Override
            public void onClickAbout() {
                Intent intent = AboutActivity.newInstance(getActivity());
                startActivity(intent);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    private MoPubAdAdapter getMopubNativeAdAdapter(BaseAdapter originalAdapter) {
        // Maps each field of a native ad to a view id in the large ad row layout that the renderer
        // fills.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.row_native_ad_mopub_optimize_big)
                .mainImageId(R.id.image_ad_image)
                .iconImageId(R.id.image_ad_icon)
                .titleId(R.id.text_ad_title)
                .callToActionId(R.id.button_ad_install)
                .textId(R.id.text_ad_text)
                .privacyInformationIconImageId(R.id.image_ad_info)
                .build();
        return setupMopubNativeAdAdapter(originalAdapter, viewBinder);
    }

    // MoPubのNativeAdの実装用メソッド.
    private MoPubAdAdapter setupMopubNativeAdAdapter(BaseAdapter originalAdapter, ViewBinder viewBinder) {
        final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning;
        // Server positioning leaves the placement of ad rows within the list to MoPub's
        // server-side configuration.
        adPositioning = MoPubNativeAdPositioning.serverPositioning();

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // The local adapter shadows the field of the same name. It wraps the given list adapter,
        // and the field keeps pointing at the inner list adapter.
        final MoPubAdAdapter adapter = new MoPubAdAdapter(getActivity(), originalAdapter, adPositioning);
        adapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        return adapter;
    }

    @Override
    public void onStatusChanged(final int which) {
        // The which argument is ignored. Any sync-settings change causes a full refresh without
        // reloading the app or log lists, posted to the main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView(false, false);
            }
        });
    }

    // ベットリーセイバー設定の変更通知
    private BroadcastReceiver modeApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                refreshView(false, false);
            }
        }
    };

    // 端末状態の変更通知
    public class StatesChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView(false, false);
        }
    }

    /**
     * Lets the host screen react when the check-all row in the ranking section is tapped.
     */
    public interface OptimizeTabListener {
        public void onClickCheckAll(View v);
    }

    // LaunchApiEvent受け取り
    public void onEventMainThread(BatteryApplication.LaunchApiEvent event) {
        if(getActivity() != null) getActivity().supportInvalidateOptionsMenu();
    }
}

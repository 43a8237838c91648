/*
 * Shows the screen that follows a battery optimization: an animated completion badge, how much
 * time was gained, and a list of suggestion cards with native ads mixed in. onCreateView builds
 * the views and an adapter chain: OptimizeFinishListAdapter is wrapped by one ad adapter, that one
 * by a second, and the outer one feeds the ListView. onCreateView also starts the intro animation
 * and, on a fresh start only, bumps the stored optimize count and saved-time total. onResume
 * recomputes which cards to show from preferences, the schedule database and installed packages,
 * and loads ads once per fragment instance.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.CleanerPromotionActivity;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.ScreenSaverActivity;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.controller.adapter.OptimizeFinishListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ConfirmDialog;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.view.control.CircleView;
import apps.ignisamerica.ignisamerica_about_page.model.util.AboutUtil;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Card taps log an event and then either open a main-screen tab, change a setting or start another
 * activity; dismissing the boost-charging prompt refreshes the cards in place.
 */
public class OptimizeFinishFragment extends BaseFragment {

    /**
     * The first circle's arc is drawn through its animated drawAngle property; the second circle
     * only fades in after it.
     */
    private CircleView completeCircleView1;
    private CircleView completeCircleView2;
    private ImageView completeImageView;
    /**
     * Carries a non-selectable spacer header and footer around the cards and ads.
     */
    private ListView optimizeFinishListView;

    /**
     * Bundle key for the gained time; a negative value means nothing was gained and switches the
     * screen to its "already optimized" text.
     */
    private static final String KEY_EXTENDED_TIME = "key_extended_time";
    private TextView timeExtendedTextView;
    private TextView plusTextView;
    private TextView timeExtendedHourTextView;
    private TextView timeExtendedMinTextView;
    private TextView timeExtendedHourUnitTextView;
    private TextView timeExtendedMinUnitTextView;
    /**
     * Container of the plus sign and hour/minute texts; hidden entirely when extendedTime is
     * negative.
     */
    private View timeExtendedView;

    /**
     * Split for display into hours (value / 60) and leftover minutes (value % 60).
     */
    private int extendedTime;

    /**
     * Local copies of the persisted counters, read in onCreateView and used by refreshView for the
     * review card and the saved-time card.
     */
    private int optimizeCount;
    private int optimizeTotalSavedTime;

    /**
     * Set once ads have been requested so later onResume calls do not request them again.
     */
    private boolean isLoadAds;
    private OptimizeFinishListAdapter adapter;
    /**
     * adAdapter1 wraps the card adapter, adAdapter2 wraps adAdapter1; both are destroyed in
     * onDestroyView.
     */
    private MoPubAdAdapter adAdapter1;
    private MoPubAdAdapter adAdapter2;


    /**
     * Default factory: passes -1, which makes startAnimation show the "already optimized" text
     * instead of the gained time.
     */
    public static OptimizeFinishFragment newInstance() {
        return newInstance(-1);
    }

    /**
     * Stores the value in the arguments Bundle so it survives fragment recreation; onCreateView
     * reads it back.
     */
    public static OptimizeFinishFragment newInstance(int extendedTime){
        OptimizeFinishFragment fragment = new OptimizeFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EXTENDED_TIME, extendedTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wires views, adapters and listeners, starts the intro animation and updates the persisted
     * counters. getArguments() must be non-null, which both newInstance factories guarantee.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_optimize_finish, container, false);
        timeExtendedView = rootView.findViewById(R.id.view_time_extended);

        extendedTime = getArguments().getInt(KEY_EXTENDED_TIME);
        timeExtendedTextView = (TextView) rootView.findViewById(R.id.text_time_extended);
        plusTextView = (TextView) rootView.findViewById(R.id.text_plus);
        completeCircleView1 = (CircleView) rootView.findViewById(R.id.circle);
        completeCircleView2 = (CircleView) rootView.findViewById(R.id.circle_complete_2);
        completeImageView = (ImageView) rootView.findViewById(R.id.image_complete);
        timeExtendedHourTextView = (TextView) rootView.findViewById(R.id.text_timeextended_hour);
        // Example: 135 shows "2" hours and "15" minutes; with -1 the texts get "0" and "-1", but
        // startAnimation then hides their container.
        timeExtendedHourTextView.setText(String.valueOf(extendedTime / 60));
        timeExtendedMinTextView = (TextView) rootView.findViewById(R.id.text_timeextended_min);
        timeExtendedMinTextView.setText(String.valueOf(extendedTime % 60));
        timeExtendedHourUnitTextView = (TextView) rootView.findViewById(R.id.text_timeextended_hour_unit);
        timeExtendedMinUnitTextView = (TextView) rootView.findViewById(R.id.text_timeextended_min_unit);
        optimizeFinishListView = (ListView) rootView.findViewById(R.id.list_optimize);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // passing false for selectable keeps these spacer rows from reacting to taps.
        optimizeFinishListView.addHeaderView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);
        optimizeFinishListView.addFooterView(inflater.inflate(R.layout.view_space_list_optimize, null), null, false);

        adapter = new OptimizeFinishListAdapter(getActivity());
        // Each handler below builds a TrackManager from the application's two trackers and logs an
        // "OptimizeComplete"/"Tapped" event before acting.
        adapter.setOptimizeFinishListener(new OptimizeFinishListAdapter.OptimizeFinishListener() {
            @Override
            public void onClickPowerOptimize() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_PowerOptimzie_Enable");

                // Card is shown only while isEnableAccessibilityService() is false, so after
                // returning with the service on, the next refreshView hides it.
                showAccessibilitySettingsDialog();
            }

            @Override
            public void onClickReview() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_Review_Review");

                toPlayStore();
            }

            @Override
            public void onClickEnableBatteryMode() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_BatteryMode_Try");

                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity on the requested
                // tab and drops activities above it, instead of stacking a new copy.
                Intent intent = MainActivity.newInstance(getActivity(), MainActivity.Tab.MODE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onClickBoostChargingSpeed() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_BoostCharge_Enable");

                // Turns the screen saver on before the prompt appears, so the feature is active
                // whatever the user picks next.
                SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
                SharedPreferences.Editor edit = pref.edit();
                BatteryPrefManager.putIsEnableScreenSaver(edit, true);
                edit.apply();
                // Starts the screen saver service right away, matching the flag just saved.
                getActivity().startService(ScreenSaverService.newInstance(getActivity()));

                // The dialog offers a preview (positive) or a plain acknowledgement (negative).
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.boost_charging_speed_dialog_message));
                confirmDialog.setCallbackListener(new ConfirmDialog.DialogCallbackListener() {
                    @Override
                    public void onPositiveButtonClicked(String tag) {
                        TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                        trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_BoostChargePrompt_Check");

                        // Opens the screen saver as a preview with a fade transition; the card
                        // list is not refreshed here, but onResume refreshes it when this screen
                        // comes back.
                        Intent intent = ScreenSaverActivity.newInstance(getActivity(), false);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                    @Override
                    public void onNegativeButtonClicked(String tag) {
                        // Acknowledging and cancelling log the same label and both refresh, which
                        // hides the boost card because isEnableScreenSaver is now true.
                        TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                        trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_BoostChargePrompt_OK");

                        refreshView();
                    }

                    @Override
                    public void onCanceled(String tag) {
                        TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                        trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_BoostChargePrompt_OK");

                        refreshView();
                    }
                });
                confirmDialog.setPositiveButtonText(getString(R.string.boost_charging_speed_dialog_preview));
                confirmDialog.setNegativeButtonText(getString(R.string.boost_charging_speed_dialog_ok));
                // Shown with an empty tag; the callbacks ignore the tag.
                confirmDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onClickSmartBatterySchedule() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_ScheduleBatteryMode_Try");

                // Same navigation as the battery-mode card, but to the schedule tab.
                Intent intent = MainActivity.newInstance(getActivity(), MainActivity.Tab.SCHEDULE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onClickAppMonitor() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_AppMonitor_Check");

                // Same navigation pattern, to the app tab.
                Intent intent = MainActivity.newInstance(getActivity(), MainActivity.Tab.APP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onClickTurnOffGps() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_TurnOFFGPS_OFF");

                // Card is shown only while DeviceSetting.getGpsEnabled reports true.
                DeviceSetting.setGpsEnabled(getActivity(),OptimizeFinishFragment.this);
            }

            @Override
            public void onClickCleanerLink() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_Cleaner_Download");
                // Card is shown only when isCleanerInstalled() finds none of the listed packages.
                toCleanerStoreLink();
            }

            @Override
            public void onClickIgnisGroup() {
                TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                trackManager.trackEvent("OptimizeComplete", "Tapped", "Card_IgnisGroup_Open");

                Intent intent = IgnisAppStoreActivity.newInstance(getActivity());
                startActivity(intent);
            }
        });

        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());

        // The inner ad adapter always uses the big ad layout; only the outer one depends on the
        // A/B setting.
        adAdapter1 = getMopubNativeAdAdapterBig(adapter);
        // The same A/B value is read again in onResume to pick the ad unit, so layout and ad unit
        // stay matched.
        if (BatteryPrefManager.getABTestOptimizeCompleteAdSize(pref) == BatteryPrefManager.ABTestOptimizeCompleteAdSize.A) {
            adAdapter2 = getMopubNativeAdAdapterBig(adAdapter1);
        } else {
            adAdapter2 = getMopubNativeAdAdapterSmall(adAdapter1);
        }
        // The outermost adapter must be the one given to the list so that both ad layers and the
        // cards are rendered.
        optimizeFinishListView.setAdapter(adAdapter2);
        optimizeFinishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only logs taps on ad rows; taps on cards are handled by the adapter's own
                // listener.
                if (adAdapter1.isAd(position) || adAdapter2.isAd(position)) {
                    TrackManager trackManager = new TrackManager(getActivity(), BatteryApplication.getInstance(getActivity()).getAwsTracker(), BatteryApplication.getInstance(getActivity()).getGaTracker());
                    trackManager.trackEvent("CleanerPromotion", "Tapped", "NativeAd");
                }
            }
        });

        // Run before the counters are touched; it also chooses between the gained-time and
        // "already optimized" display.
        startAnimation();

        optimizeCount = BatteryPrefManager.getOptimizeCount(pref);
        optimizeTotalSavedTime = BatteryPrefManager.getOptimizeTotalSavedTime(pref);
        // Skipped when the fragment is rebuilt from saved state, so a rotation does not count the
        // same optimization twice.
        if (savedInstanceState == null){
            optimizeCount++;
            // -1 ("already optimized") saves nothing, so it adds nothing to the running total.
            optimizeTotalSavedTime += Math.max(extendedTime, 0);
            SharedPreferences.Editor edit = pref.edit();
            BatteryPrefManager.putOptimizeCount(edit, optimizeCount);
            BatteryPrefManager.putOptimizeTotalSavedTime(edit, optimizeTotalSavedTime);
            edit.apply();
        }

        return rootView;
    }

    /**
     * Refreshes card visibility on every resume, because settings may have changed in screens
     * opened from the cards.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();

        // Ads load only once per fragment instance; the null checks guard the case where
        // onCreateView did not build the adapters.
        if (!isLoadAds) {
            if (adAdapter1 != null) {
                adAdapter1.loadAds(getString(R.string.mopub__native__optimize_complete_1));
            }

            // Variant A pairs the big second layout with ad unit "_2_a"; any other variant pairs
            // the small layout with "_2_b".
            SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
            if (BatteryPrefManager.getABTestOptimizeCompleteAdSize(pref) == BatteryPrefManager.ABTestOptimizeCompleteAdSize.A) {
                if (adAdapter2 != null) {
                    adAdapter2.loadAds(getString(R.string.mopub__native__optimize_complete_2_a));
                }
            } else {
                if (adAdapter2 != null) {
                    adAdapter2.loadAds(getString(R.string.mopub__native__optimize_complete_2_b));
                }
            }

            isLoadAds = true;
        }
    }

    /**
     * Outer ad adapter first, then inner one, reversing the order they were built in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adAdapter2 != null) {
            adAdapter2.destroy();
        }
        if (adAdapter1 != null) {
            adAdapter1.destroy();
        }
    }

    /**
     * Recomputes each card's visibility flag from current state and redraws the list without
     * losing the scroll position.
     */
    private void refreshView() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        adapter.setOptimizeTotalSavedTime(optimizeTotalSavedTime );
        // Shows the power-optimize card only while the accessibility service is off.
        adapter.setShowPowerOptimize(!isEnableAccessibilityService());
        // No stored selected mode (null) means battery mode was never chosen, so its card is
        // offered.
        adapter.setShowEnableBatteryMode(BatteryPrefManager.getSelectedMode(pref) == null);
        adapter.setShowBoostChargingSpeed(!BatteryPrefManager.isEnableScreenSaver(pref));
        // Opens the schedule database on every refresh; the card is offered only when zero
        // schedules are enabled.
        adapter.setShowSmartBatterySchedule(getEnableScheduleCount() == 0);
        // Example: with reviewDelayCount 3, the review card first appears on the fourth completed
        // optimization (optimizeCount 4).
        adapter.setShowReview(BatteryApplication.getInstance(getActivity()).getControl().reviewDelayCount < optimizeCount);
        adapter.setShowTurnOffGps(DeviceSetting.getGpsEnabled(getContext()));
        adapter.setShowCleaner(!isCleanerInstalled());

        // Saves the first visible row and its pixel offset, since invalidating the data would
        // otherwise reset the scroll.
        int position = optimizeFinishListView.getFirstVisiblePosition();
        int y = 0;
        if (optimizeFinishListView.getChildAt(0) != null) {
            y = optimizeFinishListView.getChildAt(0).getTop();
        }
        // Invalidated rather than just changed, because cards may appear or disappear and shift
        // every position.
        adapter.notifyDataSetInvalidated();
        // Restores the saved row at the same offset; y stays 0 when the list has no child views
        // yet.
        optimizeFinishListView.setSelectionFromTop(position, y);
    }

    /**
     * Every animator plays inside one set that itself waits 500 ms, so each start delay below
     * counts from that point.
     */
    public void startAnimation() {
        List<Animator> animList = new ArrayList<>();

        // Sweeps the arc from 0 to 360 degrees in 300 ms; ObjectAnimator needs a
        // setDrawAngle(float) setter on CircleView.
        ObjectAnimator completeCircleAnimator1 = ObjectAnimator.ofFloat(completeCircleView1, "drawAngle", 0f, 360);
        completeCircleAnimator1.setInterpolator(new LinearInterpolator());
        // Forces a redraw on every frame so the growing arc is painted.
        completeCircleAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                completeCircleView1.invalidate();
            }
        });
        completeCircleAnimator1.setStartDelay(0);
        completeCircleAnimator1.setDuration(300);
        animList.add(completeCircleAnimator1);
        // Fades the second circle in from 400 ms to 650 ms, after the arc has closed at 300 ms.
        ObjectAnimator completeCircleAnimator2 = ObjectAnimator.ofFloat(completeCircleView2, "alpha", 0f, 1f);
        completeCircleAnimator2.setStartDelay(400);
        completeCircleAnimator2.setDuration(250);
        animList.add(completeCircleAnimator2);

        // The check icon scales from 0 in both axes at 1000 ms; the overshoot interpolator makes
        // it briefly grow past full size before settling.
        ObjectAnimator completeIconAnimator1 = ObjectAnimator.ofFloat(completeImageView, "scaleX",   0, 1);
        completeIconAnimator1.setInterpolator(new OvershootInterpolator());
        completeIconAnimator1.setStartDelay(1000);
        completeIconAnimator1.setDuration(500);
        animList.add(completeIconAnimator1);
        ObjectAnimator completeIconAnimator2 = ObjectAnimator.ofFloat(completeImageView, "scaleY",   0, 1);
        completeIconAnimator2.setInterpolator(new OvershootInterpolator());
        completeIconAnimator2.setStartDelay(1000);
        completeIconAnimator2.setDuration(500);
        animList.add(completeIconAnimator2);

        // The list fades in and slides up 200 px, both from 1300 ms for 500 ms.
        ObjectAnimator optimiezeFinishListViewAnim1 = ObjectAnimator.ofFloat(optimizeFinishListView, "alpha", 0f, 1f);
        optimiezeFinishListViewAnim1.setStartDelay(1300);
        optimiezeFinishListViewAnim1.setDuration(500);
        animList.add(optimiezeFinishListViewAnim1);
        ObjectAnimator optimiezeFinishListViewAnim2 = ObjectAnimator.ofFloat(optimizeFinishListView, "translationY", 200f, 0f);
        optimiezeFinishListViewAnim2.setStartDelay(1300);
        optimiezeFinishListViewAnim2.setDuration(500);
        animList.add(optimiezeFinishListViewAnim2);

        ObjectAnimator timeExtendedAnim = ObjectAnimator.ofFloat(timeExtendedTextView, "alpha", 0f, 1f);
        timeExtendedAnim.setStartDelay(1300);
        timeExtendedAnim.setDuration(500);
        animList.add(timeExtendedAnim);

        // With a gained time, plus sign, hours, hour unit, minutes and minute unit fade in 100 ms
        // apart, from 1400 ms to 1800 ms.
        if(extendedTime >= 0) {
            ObjectAnimator plusTextAnim = ObjectAnimator.ofFloat(plusTextView, "alpha", 0f, 1f);
            plusTextAnim.setStartDelay(1400);
            plusTextAnim.setDuration(500);
            animList.add(plusTextAnim);

            ObjectAnimator hourAnim = ObjectAnimator.ofFloat(timeExtendedHourTextView, "alpha", 0f, 1f);
            hourAnim.setStartDelay(1500);
            hourAnim.setDuration(500);
            animList.add(hourAnim);

            ObjectAnimator hourUnitAnim = ObjectAnimator.ofFloat(timeExtendedHourUnitTextView, "alpha", 0f, 1f);
            hourUnitAnim.setStartDelay(1600);
            hourUnitAnim.setDuration(500);
            animList.add(hourUnitAnim);

            ObjectAnimator minAnim = ObjectAnimator.ofFloat(timeExtendedMinTextView, "alpha", 0f, 1f);
            minAnim.setStartDelay(1700);
            minAnim.setDuration(500);
            animList.add(minAnim);

            ObjectAnimator minUnitAnim = ObjectAnimator.ofFloat(timeExtendedMinUnitTextView, "alpha", 0f, 1f);
            minUnitAnim.setStartDelay(1800);
            minUnitAnim.setDuration(500);
            animList.add(minUnitAnim);
        }else{
            // Any negative value replaces the heading text and removes the time block, so none of
            // its views are animated.
            timeExtendedTextView.setText(R.string.already_optimized);
            timeExtendedView.setVisibility(View.GONE);
        }

        // playTogether starts all animators at once; their own start delays create the staggering.
        AnimatorSet startAnimatorSet = new AnimatorSet();
        startAnimatorSet.setStartDelay(500);
        startAnimatorSet.playTogether(animList);
        startAnimatorSet.start();
    }

    /**
     * Small ad row: icon, title, description, call-to-action and privacy icon, with no main image.
     */
    private MoPubAdAdapter getMopubNativeAdAdapterSmall(BaseAdapter originalAdapter) {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.row_native_ad_mopub_optimize_small)
                .iconImageId(R.id.ivIconImage)
                .titleId(R.id.tvTitle)
                .textId(R.id.tvDescription)
                .privacyInformationIconImageId(R.id.image_ad_info)
                .callToActionId(R.id.text_call_to_action)
                .build();
        return setupMopubNativeAdAdapter(originalAdapter, viewBinder);
    }

    /**
     * Big ad row: same parts as the small one plus a main image.
     */
    private MoPubAdAdapter getMopubNativeAdAdapterBig(BaseAdapter originalAdapter) {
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

    /**
     * Both ad layouts share this setup; only the ViewBinder, and therefore the row layout,
     * differs.
     */
    private MoPubAdAdapter setupMopubNativeAdAdapter(BaseAdapter originalAdapter, ViewBinder viewBinder) {

        // Ad positions inside the list are taken from the ad server's settings, not fixed in code.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                MoPubNativeAdPositioning.serverPositioning();

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // The wrapped adapter keeps supplying the card rows, and the ad adapter inserts ad rows
        // between them.
        MoPubAdAdapter adAdapter = new MoPubAdAdapter(getActivity(), originalAdapter, adPositioning);
        adAdapter.registerAdRenderer(adRenderer);

        return adAdapter;
    }

    /**
     * Returns true as soon as any package id in the resource array is installed; an empty array
     * yields false.
     */
    private boolean isCleanerInstalled() {
        boolean isCleanerInstalled = false;
        String[] cleanerApplicationIds = getResources().getStringArray(R.array.cleaner_application_ids);
        for (String cleanerApplicationId : cleanerApplicationIds) {
            try {
                // Throws NameNotFoundException when the package is absent; the catch moves on to
                // the next id.
                getActivity().getPackageManager().getApplicationInfo(cleanerApplicationId, PackageManager.GET_META_DATA);
                isCleanerInstalled = true;
                break;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return  isCleanerInstalled;
    }

    /**
     * Counts enabled time-based and battery-level schedules together; refreshView uses only
     * whether the sum is zero.
     */
    private int getEnableScheduleCount() {

        SQLiteDatabase db = null;
        try {

            // A new helper and a readable database are opened on each call and closed in the
            // finally block.
            SQLiteOpenHelper helper = new BatterySQLiteHelper(getActivity());
            db = helper.getReadableDatabase();

            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            List<ScheduleTimeEntity> scheduleTimeList = scheduleTimeDao.selectEnable();

            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            List<ScheduleBatteryEntity> scheduleBatteryList = scheduleBatteryDao.selectEnable();

            // Example: two enabled time schedules and one battery schedule give 3, which hides the
            // schedule card.
            return scheduleTimeList.size() + scheduleBatteryList.size();


        } finally {
            // Closes the database even when a DAO query throws; db is still null if opening it
            // failed.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Opens the promotion screen inside the app instead of an external store link.
     */
    private void toCleanerStoreLink() {
        Intent intent = CleanerPromotionActivity.newInstance(getActivity());
        startActivity(intent);
    }

    /**
     * Gets the store intent from AboutUtil and starts it.
     */
    private void toPlayStore() {
        try {
            Intent intent = AboutUtil.getToPlayStoreIntent(getActivity());
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
    }
}

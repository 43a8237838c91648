/*
 * Runs the app's main screen: a ViewPager with five pages (optimize, battery status, modes,
 * schedule, app monitor), tabs drawn by PagerSlidingTabStrip with custom icon views, and a
 * two-part toolbar title that follows the selected page. Callers build launch intents with the
 * newInstance overloads, whose extras give a source name and an initial tab. onCreate reads both
 * on a fresh start, and onNewIntent reads the tab again. On a fresh start the activity also counts
 * launches in shared preferences, and that count decides whether an interstitial ad loads and
 * whether a survey dialog opens. Both checks run again when the EventBus delivers a launch API
 * result.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.CustomerSurveyDialog;
import apps.ignisamerica.batterysaver.controller.fragment.AppsFragment;
import apps.ignisamerica.batterysaver.controller.fragment.BaseFragment;
import apps.ignisamerica.batterysaver.controller.fragment.BatteryFragment;
import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeFragment;
import apps.ignisamerica.batterysaver.controller.fragment.ScheduleFragment;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.entity.ControlEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.ControlUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import jp.obbeza.promotion.ObbezaPromotion;

public class MainTabActivity extends BaseActivity implements MoPubInterstitial.InterstitialAdListener, CustomerSurveyDialog.DialogCallbackListener {

    /**
     * These fragments are created in every onCreate and returned by SectionsPagerAdapter.getItem
     * at page indexes 4, 1, 2, 3 and 0 in field order.
     */
    private AppsFragment appsFragment;
    private BatteryFragment batteryFragment;
    private ModeFragment modeFragment;
    private ScheduleFragment scheduleFragment;
    private OptimizeFragment optimizeFragment;
    /**
     * The two halves of the toolbar title, always set together by refreshTitle for the current
     * page.
     */
    private TextView titleTextView1;
    private TextView titleTextView2;
    private ViewPager viewPager;

    // ====================================
    // メンバー変数：
    // その他
    // ====================================
    private MoPubInterstitial interstitial;
    /**
     * Guard for showInterstitialAdIfNeeded, which runs from onCreate and again from
     * onEventMainThread. It is set after the first pass whose language check succeeds, whether or
     * not an ad was loaded, so later calls on this instance skip the ad check.
     */
    private boolean isInterstitialShow;

    // ====================================
    // 定数
    // ====================================
    private static final String KEY_INITIAL_TAB = "key_initial_tab";// intentのextraで使う
    /**
     * Extra key for a String naming where the launch came from. onCreate compares it against the
     * widget service simple names and the BatteryCheckService notification keys.
     */
    private static final String KEY_FROM = "key_from";

    /**
     * The overloads pass null for any missing extra. A null source skips launch tracking, and a
     * null tab leaves the pager on its current page.
     */
    public static Intent newInstance(Context context) {
        return newInstance(context, null, null);
    }

    public static Intent newInstance(Context context, String from) {
        return newInstance(context, from, null);
    }

    public static Intent newInstance(Context context, MainActivity.Tab initialTab) {
        return newInstance(context, null, initialTab);
    }

    /**
     * The tab is an enum, so it travels as a Serializable extra and is read back with
     * getSerializableExtra and a cast.
     */
    public static Intent newInstance(Context context, String from, MainActivity.Tab initialTab) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_INITIAL_TAB, initialTab);
        return intent;
    }

    /**
     * A "check all" click on the optimize page smooth-scrolls the pager to index 4, the app
     * monitor page.
     */
    private final OptimizeFragment.OptimizeTabListener optimizeTabListener = new OptimizeFragment.OptimizeTabListener() {
        @Override
        public void onClickCheckAll(View view) {
            viewPager.setCurrentItem(4, true);
        }
    };

    /**
     * On recreation the pager shows the restored OptimizeFragment, not the one onCreate makes: it
     * gets the listener here, as it is attached.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OptimizeFragment) {
            ((OptimizeFragment) fragment).setListener(optimizeTabListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        // The registration lets onEventMainThread receive LaunchApiEvent. onDestroy undoes it, so
        // every create is paired with one unregister.
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        titleTextView1 = (TextView) toolbar.findViewById(R.id.toolbar_title_1);
        titleTextView2 = (TextView) toolbar.findViewById(R.id.toolbar_title_2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because the toolbar shows its own two title views
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Create the adapter that will return a fragment for each of the five
        // primary sections of the activity.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Uses the page count (5) as the offscreen limit, so every page stays created while the
        // user swipes instead of being torn down and rebuilt.
        viewPager.setOffscreenPageLimit(sectionsPagerAdapter.getCount());

        final PagerSlidingTabStrip viewPagerTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Because the adapter implements CustomTabProvider, the strip builds each tab from
        // getCustomTabView rather than from plain titles.
        viewPagerTabs.setViewPager(viewPager);
        viewPagerTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTitle(position);
                // Rebuilds the tab views so getCustomTabView runs again and swaps the on/off icon
                // and text colour to the newly selected position.
                viewPagerTabs.notifyDataSetChanged();

                // Page indexes map to screen names in the same 0–4 order that the adapter and
                // refreshTitle use. Any other index sends nothing.
                if (position == 0) {
                    new TrackManager(MainTabActivity.this, BatteryApplication.getInstance(MainTabActivity.this).getAwsTracker(), BatteryApplication.getInstance(MainTabActivity.this).getGaTracker()).trackScreen("Screen_" + "Optimize");
                }else if (position == 1) {
                    new TrackManager(MainTabActivity.this, BatteryApplication.getInstance(MainTabActivity.this).getAwsTracker(), BatteryApplication.getInstance(MainTabActivity.this).getGaTracker()).trackScreen("Screen_" + "BatteryStatus");
                }else if(position == 2){
                    new TrackManager(MainTabActivity.this, BatteryApplication.getInstance(MainTabActivity.this).getAwsTracker(), BatteryApplication.getInstance(MainTabActivity.this).getGaTracker()).trackScreen("Screen_" + "Modes");
                }else if(position == 3) {
                    new TrackManager(MainTabActivity.this, BatteryApplication.getInstance(MainTabActivity.this).getAwsTracker(), BatteryApplication.getInstance(MainTabActivity.this).getGaTracker()).trackScreen("Screen_" + "Schedule");
                }else if(position == 4){
                    new TrackManager(MainTabActivity.this, BatteryApplication.getInstance(MainTabActivity.this).getAwsTracker(), BatteryApplication.getInstance(MainTabActivity.this).getGaTracker()).trackScreen("Screen_" + "AppMonitor");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        optimizeFragment = OptimizeFragment.newInstance();
        optimizeFragment.setListener(optimizeTabListener);
        batteryFragment = BatteryFragment.newInstance();
        appsFragment = AppsFragment.newInstance();
        modeFragment = ModeFragment.newInstance();
        scheduleFragment = ScheduleFragment.newInstance();


        // The source tracking, app-open report, promotion init, ad and survey checks, launch
        // counting and initial tab run only on a fresh start. On recreation the pager keeps its
        // restored page.
        if (savedInstanceState == null) {
            //START --------------------------------------------------------------------------------
            // ウィジェット・通知から呼ばれた時のTrack
            //---------------------------------------------------------------------------------------
            String from = getIntent().getStringExtra(KEY_FROM);
            // The source is matched against two widget service simple names and two notification
            // keys. Any other value is ignored.
            if (from != null) {
                if (from.equals(NotificationRemainWidgetService.class.getSimpleName())) {
                    new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("NWidget_Standard", "Tapped", "Open");

                } else if (from.equals(NotificationFunctionWidgetService.class.getSimpleName())) {
                    // For the toggle widget, a tap is tracked only when it asks for the MODE tab.
                    MainActivity.Tab initialTab = (MainActivity.Tab) getIntent().getSerializableExtra(KEY_INITIAL_TAB);
                    if (initialTab == MainActivity.Tab.MODE) {
                        new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("NWidget_Toggle", "Tapped", "Modes");

                    }
                } else if (from.equals(BatteryCheckService.BATTERY_NOTIFICATION_KEY)) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Clears the battery notification the user just tapped, by its fixed id.
                    notificationManager.cancel(BatteryCheckService.BATTERY_NOTIFICATION_ID);
                    new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("BatteryPercentileNotification", "Tapped", "Open");

                } else if (from.equals(BatteryCheckService.SCHEDULE_NOTIFICATION_KEY)) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Clears the schedule notification in the same way before tracking the tap.
                    notificationManager.cancel(BatteryCheckService.SCHEDULE_NOTIFICATION_ID);
                    new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("StartedModeNotification", "Tapped", "Open");
                }
            }
            //START END -----------------------------------------------------------------------------

            // ==============================================================
            // アプリ起動のログを送る
            // ==============================================================
            MoPubConversionTracker tracker = new MoPubConversionTracker();
            tracker.reportAppOpen(this);

            // ==============================================================
            // GODDDプロモーションの初期化
            // ==============================================================
            ObbezaPromotion.Settings settings = ObbezaPromotion.Settings.createSettingsFromXmlResources(this);
            // Initialises the promotion library with settings read from the app's XML resources.
            ObbezaPromotion.init(this, settings);

            // Both checks run before the count is incremented below, so they read the count stored
            // by earlier launches. On the very first launch the stored value is 0, which the ad
            // check rejects.
            showInterstitialAdIfNeeded(BatteryApplication.getInstance(this).getControl());
            showCustomerSurveyDialogIfNeeded(BatteryApplication.getInstance(this).getControl());

            //アプリ起動回数カウントアップ
            SharedPreferences sharedPref = BatteryPrefManager.getSharedPreferences(this);
            // Defaults to 0, so the first launch stores 1, the second stores 2, and so on. apply()
            // writes asynchronously.
            int count = sharedPref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(DefBattery.PRE_KEY_KIDOU_COUNT, ++count);
            editor.apply();

            MainActivity.Tab initialTab = (MainActivity.Tab) getIntent().getSerializableExtra(KEY_INITIAL_TAB);
            // The tab enum maps to page indexes in the same order as the adapter. With no extra,
            // the pager stays on its default page 0.
            if (initialTab != null) {
                switch (initialTab) {
                    case OPTIMIZE: {
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case BATTERY: {
                        viewPager.setCurrentItem(1);
                        break;
                    }
                    case MODE: {
                        viewPager.setCurrentItem(2);
                        break;
                    }
                    case SCHEDULE: {
                        viewPager.setCurrentItem(3);
                        break;
                    }
                    case APP: {
                        viewPager.setCurrentItem(4);
                        break;
                    }
                }
            }
        }

        // Runs on every create, including recreation, so the title matches whichever page the
        // pager restored.
        refreshTitle(viewPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the tab extra is read here. Source tracking and notification cancelling happen only
        // in onCreate.
        MainActivity.Tab initialTab = (MainActivity.Tab) intent.getSerializableExtra(KEY_INITIAL_TAB);
        if (initialTab != null) {
            switch (initialTab) {
                case OPTIMIZE: {
                    viewPager.setCurrentItem(0);
                    break;
                }
                case BATTERY: {
                    viewPager.setCurrentItem(1);
                    break;
                }
                case MODE: {
                    viewPager.setCurrentItem(2);
                    break;
                }
                case SCHEDULE: {
                    viewPager.setCurrentItem(3);
                    break;
                }
                case APP: {
                    viewPager.setCurrentItem(4);
                    break;
                }
            }
        }
        refreshTitle(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate. The interstitial exists only if the launch-count
        // condition was met, hence the null check.
        EventBus.getDefault().unregister(this);
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    // タイトルの更新
    private void refreshTitle(int position) {
        // Positions outside 0–4 leave both title views unchanged.
        switch (position) {
            case 0:
                //Optimize
                titleTextView1.setText(getString(R.string.title_battery_saver__battery));
                titleTextView2.setText(getString(R.string.title_battery_saver__saver));
                break;
            case 1:
                //Battery
                titleTextView1.setText(getString(R.string.title_battery_status__battery));
                titleTextView2.setText(getString(R.string.title_battery_status__status));
                break;
            case 2:
                //Modes
                titleTextView1.setText(getString(R.string.title_phone_mode__phone));
                titleTextView2.setText(getString(R.string.title_phone_mode__mode));
                break;
            case 3:
                //Schedule
                titleTextView1.setText(getString(R.string.title_schedule_mode__Schedule));
                titleTextView2.setText(getString(R.string.title_schedule_mode__mode));
                break;
            case 4:
                //App
                titleTextView1.setText(getString(R.string.title_app_monitor__app));
                titleTextView2.setText(getString(R.string.title_app_monitor__monitor));
                break;
            default:
                break;
        }
    }

    /**
     * 広告の表示を考える。
     * 起動回数が interstitialCountLaunch の倍数のときにインタースティシャル広告を読み込み、読み込み完了後に表示する。
     */
    private void showInterstitialAdIfNeeded(ControlEntity control) {
        // ControlUtils.isAllowLanguage decides from control.interstitial whether ads apply. If it
        // returns false, the guard stays unset, so a later LaunchApiEvent can try again.
        if (!isInterstitialShow && ControlUtils.isAllowLanguage(this, control.interstitial)) {
            // 全画面広告の表示
            // インタースティシャル広告の表示判定
            SharedPreferences sharedPref = BatteryPrefManager.getSharedPreferences(this);
            int count = sharedPref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
            // The zero check on the interval prevents a modulo by zero, and count 0 means no
            // launch has been counted yet. For example, with interstitialCountLaunch 3 the ad
            // loads when the stored count is 3, 6, 9 and so on, but not at 4.
            if (control.interstitialCountLaunch != 0 && count != 0 && count % control.interstitialCountLaunch == 0) {
                // MoPubのインタースティシャルのインスタンスを生成し読み込む。
                interstitial = new MoPubInterstitial(this, getString(R.string.mopub__interstitial));
                interstitial.setInterstitialAdListener(this);
                Handler handler = new Handler();
                // The load is posted to this thread's looper, so it runs after the current
                // callback, such as onCreate, has returned. The loaded callback then shows the ad.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.load();
                    }
                });
            }
            // Set once the language passes, even when the count did not match, so one activity
            // instance loads at most one interstitial.
            isInterstitialShow = true;
        }
    }

    /**
     * ユーザーアンケートダイアログの表示判定
     */
    private void showCustomerSurveyDialogIfNeeded(ControlEntity control) {
        SharedPreferences sharedPref = BatteryPrefManager.getSharedPreferences(this);
        // A null or empty stored language falls back to the device locale's language code.
        String languageCode = BatteryPrefManager.getLanguageCode(sharedPref);
        if (languageCode == null || languageCode.equals("")) {
            languageCode = Locale.getDefault().getLanguage();
        }

        // Only the first survey whose language matches is considered. The loop breaks after it
        // whether or not the dialog is shown.
        for (ControlEntity.CustomerSurvey customerSurvey : control.customerSurvey) {
            if (languageCode.equals(customerSurvey.language)) {
                // 過去に表示したかチェック
                boolean isAlreadyShow = sharedPref.getBoolean(customerSurvey.linkUrl, false);
                // ユーザーアンケートダイアログの表示判定
                int count = sharedPref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
                // Shows when the stored count leaves remainder 3 modulo 5: 3, 8, 13 and so on.
                // Called from onCreate, that value is the count before this launch's increment, so
                // the survey appears on the 4th, 9th, 14th launch.
                if (!isAlreadyShow && count % 5 == 3) {
                    // ユーザーアンケートダイアログの表示
                    CustomerSurveyDialog customerSurveyDialog = CustomerSurveyDialog.newInstance(customerSurvey);
                    customerSurveyDialog.setCallbackListener(this);
                    customerSurveyDialog.show(getSupportFragmentManager(), ControlEntity.CustomerSurvey.class.getName());
                    // Tracks the survey dialog as a screen view each time it is shown.
                    new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackScreen("Dialogue_UserQuestionarrie");
                }
                break;
            }
        }
    }


    @Override
    public void onOkButtonClicked(String tag, ControlEntity.CustomerSurvey customerSurvey) {
        // ブラウザの表示
        Uri uri = Uri.parse(customerSurvey.linkUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
        // Shared Preference に過去表示したことをセットする
        SharedPreferences sharedPref = BatteryPrefManager.getSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Marks this survey as done, so the check in showCustomerSurveyDialogIfNeeded skips it on
        // later launches.
        editor.putBoolean(customerSurvey.linkUrl, true);
        editor.apply();
        new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Answer");

    }

    @Override
    public void onLaterButtonClicked(String tag, ControlEntity.CustomerSurvey customerSurvey) {
        // Later only tracks the tap. The survey stays unmarked and can show again when the count
        // next leaves remainder 3.
        new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Later");

    }

    @Override
    public void onNeverButtonClicked(String tag, ControlEntity.CustomerSurvey customerSurvey) {
        // Shared Preference に過去表示したことをセットする
        SharedPreferences sharedPref = BatteryPrefManager.getSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Never marks the survey as done under the same key that OK uses, but opens no link.
        editor.putBoolean(customerSurvey.linkUrl, true);
        editor.apply();
        new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(), BatteryApplication.getInstance(this).getGaTracker()).trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Never");
    }

    /**
     * EventBus calls this on the main thread after the launch API replies. Both checks rerun with
     * the fresh control data, and the interstitial guard keeps the ad from loading twice.
     */
    public void onEventMainThread(BatteryApplication.LaunchApiEvent event) {
        // 起動時APIの結果によってインタースティシャル広告やユーザーアンケートの表示判定
        showInterstitialAdIfNeeded(event.control);
        showCustomerSurveyDialogIfNeeded(event.control);
    }

    /**
     * MoPubのInterstitial広告リスナー
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows the ad as soon as loading finishes, provided the loaded ad reports it is ready.
        if (interstitial.isReady()) {
            this.interstitial.show();
        }
    }

    /**
     * Load failures and the other ad events are ignored, and nothing retries the load.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the primary
     * sections of the activity.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment fragment = null;
            // Any position outside 0–4 returns null. getCount keeps the pager within range.
            switch (position) {
                case 0: {
                    fragment = optimizeFragment;
                    break;
                }
                case 1: {
                    fragment = batteryFragment;
                    break;
                }
                case 2: {
                    fragment = modeFragment;
                    break;
                }
                case 3: {
                    fragment = scheduleFragment;
                    break;
                }
                case 4: {
                    fragment = appsFragment;
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0: {
                    title = getString(R.string.tabtitle_optimize);
                    break;
                }
                case 1: {
                    title = getString(R.string.tabtitle_battery);
                    break;
                }
                case 2: {
                    title = getString(R.string.tabtitle_mode);
                    break;
                }
                case 3: {
                    title = getString(R.string.tabtitle_schedule);
                    break;
                }
                case 4: {
                    title = getString(R.string.tabtitle_app);
                    break;
                }
            }

            return title;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            // Selection is read from the pager at inflate time. This stays current because
            // onPageSelected calls notifyDataSetChanged, which makes the strip inflate every tab
            // again.
            boolean isSelected = (position == viewPager.getCurrentItem());
            // Passing the parent with attach set to false gives the inflated view the parent's
            // layout params while leaving it to the tab strip to add.
            View view = getLayoutInflater().inflate(R.layout.view_tab, parent, false);
            AppCompatImageView tabImage = (AppCompatImageView) view.findViewById(R.id.image_tab);
            switch (position) {
                case 0: {
                    //OPTIMIZE
                    if (isSelected) {
                        tabImage.setImageResource(R.drawable.footer_btn_opt_on);
                    } else {
                        tabImage.setImageResource(R.drawable.footer_btn_opt_off);
                    }
                    break;
                }
                case 1: {
                    //BATTERY
                    if (isSelected) {
                        tabImage.setImageResource(R.drawable.footer_btn_batt_on);
                    } else {
                        tabImage.setImageResource(R.drawable.footer_btn_batt_off);
                    }
                    break;
                }
                case 2: {
                    //MODE
                    if (isSelected) {
                        tabImage.setImageResource(R.drawable.footer_btn_mode_on);
                    } else {
                        tabImage.setImageResource(R.drawable.footer_btn_mode_off);
                    }
                    break;
                }
                case 3: {
                    //SCHEDULE
                    if (isSelected) {
                        tabImage.setImageResource(R.drawable.footer_btn_schedule_on);
                    } else {
                        tabImage.setImageResource(R.drawable.footer_btn_schedule_off);
                    }
                    break;
                }
                case 4: {
                    //APP
                    if (isSelected) {
                        tabImage.setImageResource(R.drawable.footer_btn_apps_on);
                    } else {
                        tabImage.setImageResource(R.drawable.footer_btn_apps_off);
                    }
                    break;
                }
            }

            AppCompatTextView tabTitle = (AppCompatTextView) view.findViewById(R.id.text_tab);
            // Reuses getPageTitle, so the tab text and the adapter title always agree.
            tabTitle.setText(getPageTitle(position));

            // The selected tab's title is white and the others are semi-black gray, matching the
            // on/off icons chosen above.
            if (isSelected) {
                tabTitle.setTextColor(ContextCompat.getColor(MainTabActivity.this, R.color.white));
            } else {
                tabTitle.setTextColor(ContextCompat.getColor(MainTabActivity.this, R.color.semi_black_gray));
            }
            return view;
        }
    }

}

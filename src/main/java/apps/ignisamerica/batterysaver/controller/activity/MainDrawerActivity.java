/*
 * Hosts the main screens in one container behind a navigation drawer, swapping five fragments and
 * opening other activities from the drawer. Callers build the launching intent with newInstance,
 * which carries an optional source tag and an optional initial tab; onCreate and onNewIntent read
 * that tab through initializeFragment. A drawer pick is only recorded in selectedMenuItem and
 * acted on in onDrawerClosed, so each swap waits for the drawer to finish closing. On a fresh
 * start it also logs where it was opened from and bumps a counter in shared preferences. That
 * counter gates an interstitial ad and a survey dialog, which are checked again whenever the
 * application posts a LaunchApiEvent.
 */
package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity.Tab;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.CustomerSurveyDialog;
import apps.ignisamerica.batterysaver.controller.fragment.AppsFragment;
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
import apps.ignisamerica.batterysaver.view.control.CustomTypefaceSpan;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import jp.obbeza.promotion.ObbezaPromotion;

/**
 * Receives ad callbacks for its own interstitial and button callbacks from the survey dialog it
 * shows.
 */
public class MainDrawerActivity extends BaseActivity implements MoPubInterstitial.InterstitialAdListener, CustomerSurveyDialog.DialogCallbackListener {

    /**
     * Extra holding the source tag, which onCreate compares against the simple names of the widget
     * service classes and against the two notification keys.
     */
    private static final String KEY_FROM = "key_from";
    /**
     * Extra holding a Tab; being an enum it is serializable, so it travels through putExtra and
     * comes back through getSerializableExtra.
     */
    private static final String KEY_INITIAL_TAB = "key_initial_tab";

    private DrawerLayout drawerLayout;
    private TextView titleTextView1, titleTextView2;
    /**
     * Item picked in the drawer but not yet acted on; the selection listener sets it, and
     * onNavigationItemSelectedDelay consumes and clears it when the drawer closes.
     */
    private MenuItem selectedMenuItem;

    private MoPubInterstitial interstitial;
    /**
     * Set once the ad check gets past its language gate, so the check in onCreate plus every later
     * LaunchApiEvent loads at most one interstitial per activity instance.
     */
    private boolean isInterstitialShow;



    /*
     * Intent factory
     */
    public static Intent newInstance(Context context) {
        // The (Tab) cast picks the Tab overload, because a bare null would be ambiguous between
        // the String and Tab versions.
        return newInstance(context, (Tab) null);
    }

    public static Intent newInstance(Context context, String from) {
        return newInstance(context, from, null);
    }

    public static Intent newInstance(Context context, Tab initialTab) {
        return newInstance(context, null, initialTab);
    }

    public static Intent newInstance(Context context, String from, Tab initialTab) {
        Intent intent = new Intent(context, MainDrawerActivity.class);
        // Null values are stored as null extras, so getStringExtra and getSerializableExtra later
        // return null and the default paths run.
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_INITIAL_TAB, initialTab);
        return intent;
    }



    /*
     * LifeCycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Stays registered for the life of the activity and is unregistered in onDestroy; events
        // arrive through onEventMainThread.
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.view_toolbar);
        titleTextView1 = (TextView) toolbar.findViewById(R.id.toolbar_title_1);
        titleTextView2 = (TextView) toolbar.findViewById(R.id.toolbar_title_2);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the two TextViews inside the toolbar show it, and
        // replaceFragment sets their text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Any full opening records the flag, including the automatic one from onCreate.
                // Once it is set, later starts no longer open the drawer automatically.
                final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(MainDrawerActivity.this);
                final SharedPreferences.Editor edit = pref.edit();
                BatteryPrefManager.putIsUserOperationOpenDrawer(edit, true);
                edit.apply();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Navigation runs here instead of in the selection listener, so the fragment swap
                // or new activity only starts after the drawer has finished closing.
                onNavigationItemSelectedDelay();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Both accessibility strings reuse one resource; syncState draws the drawer indicator in
        // the toolbar to match the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.clean, R.string.clean);
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        // The font is applied to the items before the listener is set and before any fragment is
        // shown.
        applyFontToMenu(navigationView.getMenu());
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Only the choice is remembered here. Returning true lets NavigationView show the
                // item as selected, which is why the cleanup branch later unchecks its item.
                selectedMenuItem = menuItem;
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });

        // Set Inital Fragment
        if (savedInstanceState == null) {
            // This block runs on a fresh start only. After a recreation the fragment manager
            // restores the shown fragment, and the tracking, ad, counter and initial-fragment
            // steps are all skipped.
            final String from = getIntent().getStringExtra(KEY_FROM);

            if (from != null) {
                // An unknown or unmatched tag simply skips tracking; the rest of the fresh-start
                // path runs the same.
                if (from.equals(NotificationRemainWidgetService.class.getSimpleName())) {
                    TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                            BatteryApplication.getInstance(this).getGaTracker());
                    trackManager.trackEvent("NWidget_Standard", "Tapped", "Open");
                } else if (from.equals(NotificationFunctionWidgetService.class.getSimpleName())) {
                    // The toggle widget is logged only when it asks for the MODE tab; other tabs
                    // from that widget open without an event.
                    Tab initialTab = (Tab) getIntent().getSerializableExtra(KEY_INITIAL_TAB);
                    if (initialTab == Tab.MODE) {
                        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                                BatteryApplication.getInstance(this).getGaTracker());
                        trackManager.trackEvent("NWidget_Toggle", "Tapped", "Modes");
                    }
                } else if (from.equals(BatteryCheckService.BATTERY_NOTIFICATION_KEY)) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // The tapped notification is removed by its ID, because this screen is now
                    // open; the schedule branch below does the same with its own ID.
                    notificationManager.cancel(BatteryCheckService.BATTERY_NOTIFICATION_ID);
                    TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                            BatteryApplication.getInstance(this).getGaTracker());
                    trackManager.trackEvent("BatteryPercentileNotification", "Tapped", "Open");
                } else if (from.equals(BatteryCheckService.SCHEDULE_NOTIFICATION_KEY)) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    notificationManager.cancel(BatteryCheckService.SCHEDULE_NOTIFICATION_ID);
                    TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                            BatteryApplication.getInstance(this).getGaTracker());
                    trackManager.trackEvent("StartedModeNotification", "Tapped", "Open");
                }
            }

            MoPubConversionTracker tracker = new MoPubConversionTracker();
            // Reports the open once per fresh creation, not on recreation or on onNewIntent.
            tracker.reportAppOpen(this);

            // The promotion component is initialised from settings read out of XML resources
            // before any dialog is considered.
            ObbezaPromotion.Settings settings = ObbezaPromotion.Settings.createSettingsFromXmlResources(this);
            ObbezaPromotion.init(this, settings);

            // Show Dialog if need
            showInterstitialAdIfNeeded(BatteryApplication.getInstance(this).getControl());
            // Like the ad check above, the survey check reads the counter before it is incremented
            // below, so the very first fresh start sees 0.
            showCustomerSurveyDialogIfNeeded(BatteryApplication.getInstance(this).getControl());

            final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this);
            final boolean isUserOperationOpenDrawer = BatteryPrefManager.isUserOperationOpenDrawer(pref);
            // The drawer opens by itself on each fresh start until a full opening has been
            // recorded by onDrawerOpened.
            if (!isUserOperationOpenDrawer) {
                drawerLayout.openDrawer(Gravity.START);
            }

            // A missing key reads as 0, so the first fresh start stores 1, the next one 2, and so
            // on.
            final int count = pref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putInt(DefBattery.PRE_KEY_KIDOU_COUNT, count + 1);
            edit.apply();

            // Runs last, so the fragment for the intent's tab is committed after the dialogs have
            // been requested.
            initializeFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it reach the default
        // handling.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here; setIntent lets initializeFragment read the new initial tab.
        setIntent(intent);
        initializeFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The interstitial exists only when the ad condition held, so it may be null here; destroy
        // releases it.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    private void initializeFragment() {
        Tab initialTab = (MainActivity.Tab) getIntent().getSerializableExtra(KEY_INITIAL_TAB);

        // A null tab means no choice was made, and Optimize is the default. A tab value with no
        // case below leaves the container as it is.
        if (initialTab != null) {
            switch (initialTab) {
                case OPTIMIZE:
                    replaceOptimizeFragment();
                    break;
                case BATTERY:
                    replaceBatteryFragment();
                    break;
                case MODE:
                    replaceModeFragment();
                    break;
                case SCHEDULE:
                    replaceScheduleFragment();
                    break;
                case APP:
                    replaceAppsFragment();
                    break;
            }
        } else {
            replaceOptimizeFragment();
        }
    }

    private void applyFontToMenu(Menu menu) {
        // Walks one level of nesting: each top item's submenu items and then the item itself.
        // Deeper submenus are not visited.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }

            applyFontToMenuItem(menuItem);
        }
    }

    private void applyFontToMenuItem(MenuItem menuItem) {
        // The typeface is loaded from the assets again for every item this is called on.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        SpannableString newTitle = new SpannableString(menuItem.getTitle());
        // The span covers the whole title. Inclusive ends mean that text inserted at either end
        // would take the font too.
        newTitle.setSpan(new CustomTypefaceSpan("", font), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(newTitle);
    }

    private void onNavigationItemSelectedDelay() {
        // Null when the drawer closed without a pick, for example by back or a swipe; then nothing
        // happens.
        if (selectedMenuItem != null) {

            switch (selectedMenuItem.getItemId()) {
                case R.id.action_optimize: {
                    replaceOptimizeFragment();
                    // Fragment destinations stay checked, so the drawer marks the screen that is
                    // now visible.
                    selectedMenuItem.setChecked(true);
                    break;
                }

                case R.id.action_battery: {
                    replaceBatteryFragment();
                    selectedMenuItem.setChecked(true);
                    break;
                }

                case R.id.action_mode: {
                    replaceModeFragment();
                    selectedMenuItem.setChecked(true);
                    break;
                }

                case R.id.action_schedule: {
                    replaceScheduleFragment();
                    selectedMenuItem.setChecked(true);
                    break;
                }

                case R.id.action_apps: {
                    replaceAppsFragment();
                    selectedMenuItem.setChecked(true);
                    break;
                }

                case R.id.action_cleanup: {
                    toCleanerActivity();
                    // Cleanup opens another activity, so the check NavigationView placed on it is
                    // cleared and the item is not shown as the current screen.
                    selectedMenuItem.setChecked(false);
                    break;
                }

                // Settings, family apps and about open activities and leave the check state
                // untouched.
                case R.id.action_settings:
                    toSettingsActivity();
                    break;

                case R.id.action_our_family_apps:
                    toFamilyAppsActivity();
                    break;

                case R.id.action_about:
                    toAboutActivity();
                    break;
            }
            // Cleared so that a later close without a pick does not repeat the same action.
            selectedMenuItem = null;
        }
    }

    /*
     * Fragment
     */
    private final OptimizeFragment.OptimizeTabListener optimizeTabListener = new OptimizeFragment.OptimizeTabListener() {
        // Check-all in the Optimize screen moves to the Apps screen, with its title and screen
        // log, exactly like the drawer item does.
        @Override
        public void onClickCheckAll(View button) {
            replaceAppsFragment();
        }
    };

    /**
     * On recreation the container holds the restored OptimizeFragment: it gets the listener here,
     * as it is attached.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OptimizeFragment) {
            ((OptimizeFragment) fragment).setListener(optimizeTabListener);
        }
    }

    /**
     * Swaps the container's content with a fade and sets the two-part toolbar title. commit is
     * asynchronous, so the titles change before the new fragment is attached, and committing after
     * the activity state has been saved would throw.
     */
    private void replaceFragment(Fragment fragment, String title1, String title2) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.container_fragment, fragment, OptimizeFragment.class.getName());
        fragmentTransaction.commit();
        titleTextView1.setText(title1);
        titleTextView2.setText(title2);
    }

    /**
     * The listener is set on the new instance before commit, and onAttachFragment sets it again on
     * attach, which also covers instances restored after recreation.
     */
    private void replaceOptimizeFragment() {
        OptimizeFragment fragment = OptimizeFragment.newInstance();
        fragment.setListener(optimizeTabListener);
        replaceFragment(fragment, getString(R.string.title_battery_saver__battery), getString(R.string.title_battery_saver__saver));
        // A new TrackManager is built on each call from the application's two trackers, and every
        // screen swap logs its own screen name this way.
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackScreen("Screen_Optimize");
    }

    private void replaceBatteryFragment() {
        BatteryFragment fragment = BatteryFragment.newInstance();
        replaceFragment(fragment, getString(R.string.title_battery_status__battery), getString(R.string.title_battery_status__status));
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackScreen("Screen_BatteryStatus");
    }

    private void replaceModeFragment() {
        ModeFragment fragment = ModeFragment.newInstance();
        replaceFragment(fragment, getString(R.string.title_phone_mode__phone), getString(R.string.title_phone_mode__mode));
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackScreen("Screen_Modes");
    }

    /**
     * The remaining replace methods follow the same pattern: a fresh instance, two title strings,
     * then the screen log.
     */
    private void replaceScheduleFragment() {
        ScheduleFragment fragment = ScheduleFragment.newInstance();
        replaceFragment(fragment, getString(R.string.title_schedule_mode__Schedule), getString(R.string.title_schedule_mode__mode));
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackScreen("Screen_Schedule");
    }

    private void replaceAppsFragment() {
        AppsFragment fragment = AppsFragment.newInstance();
        replaceFragment(fragment, getString(R.string.title_app_monitor__app), getString(R.string.title_app_monitor__monitor));
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackScreen("Screen_AppMonitor");
    }


    /*
     * Link
     */
    private void toCleanerActivity() {
        // Each link builds the target's intent with that activity's newInstance factory and starts
        // it on top, so this activity stays in the back stack.
        Intent intent = CleanerPromotionActivity.newInstance(this);
        startActivity(intent);
    }

    private void toSettingsActivity() {
        Intent intent = SettingActivity.newInstance(this);
        startActivity(intent);
    }

    private void toFamilyAppsActivity() {
        Intent intent = IgnisAppStoreActivity.newInstance(this);
        startActivity(intent);
    }

    private void toAboutActivity() {
        Intent intent = AboutActivity.newInstance(this);
        startActivity(intent);
    }


    /*
     * Dialog
     */
    private void showInterstitialAdIfNeeded(ControlEntity control) {
        // When the language gate for control.interstitial fails, isInterstitialShow stays false,
        // so a later LaunchApiEvent can try again with newer control data.
        if (!isInterstitialShow && ControlUtils.isAllowLanguage(this, control.interstitial)) {
            final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this);
            final int count = pref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
            // Example: with interstitialCountLaunch 3, an ad loads when the counter reads 3, 6, 9
            // and so on. A counter of 0 never loads one, and a setting of 0 never does either,
            // which also keeps the modulo away from division by zero.
            if (control.interstitialCountLaunch != 0 && count != 0 && count % control.interstitialCountLaunch == 0) {
                interstitial = new MoPubInterstitial(this, getString(R.string.mopub__interstitial));
                interstitial.setInterstitialAdListener(this);
                // The load is posted to this thread's looper instead of running at once, so it
                // starts only after the current call, such as onCreate, has returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.load();
                    }
                });
            }
            // Set whether or not an ad was created, so once the gate has passed, no later check
            // loads one in this instance.
            isInterstitialShow = true;
        }
    }

    private void showCustomerSurveyDialogIfNeeded(ControlEntity control) {
        final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this);
        // A stored language code overrides the device language; null or empty falls back to
        // Locale.getDefault().
        final String currentLocale = BatteryPrefManager.getLanguageCode(pref);

        String locale;
        if (currentLocale == null || currentLocale.equals("")) {
            locale = Locale.getDefault().getLanguage();
        } else {
            locale = currentLocale;
        }

        // Only the first survey whose language matches is considered, and the loop stops there
        // whether or not it is shown.
        for (ControlEntity.CustomerSurvey customerSurvey : control.customerSurvey) {
            if (locale.equals(customerSurvey.language)) {
                // The survey's own link URL is the preference key for its done flag. The OK and
                // Never buttons set that flag, but Later does not.
                final boolean isAlreadyShow = pref.getBoolean(customerSurvey.linkUrl, false);
                final int count = pref.getInt(DefBattery.PRE_KEY_KIDOU_COUNT, 0);
                // Example: the dialog appears at counter values 3, 8, 13 and so on, until the flag
                // is set.
                if (!isAlreadyShow && count % 5 == 3) {
                    CustomerSurveyDialog customerSurveyDialog = CustomerSurveyDialog.newInstance(customerSurvey);
                    customerSurveyDialog.setCallbackListener(this);
                    // Shown through the fragment manager with the survey class name as tag, and
                    // this activity is set as its callback listener.
                    customerSurveyDialog.show(getSupportFragmentManager(), ControlEntity.CustomerSurvey.class.getName());

                    TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                            BatteryApplication.getInstance(this).getGaTracker());
                    trackManager.trackScreen("Dialogue_UserQuestionarrie");
                }
                break;
            }
        }
    }

    @Override
    public void onOkButtonClicked(String tag, ControlEntity.CustomerSurvey entity) {
        // Opens the survey link with whatever handles ACTION_VIEW for it, then marks the survey
        // done so it is not offered again.
        Uri uri = Uri.parse(entity.linkUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);

        final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(entity.linkUrl, true);
        edit.apply();

        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Answer");
    }

    @Override
    public void onLaterButtonClicked(String tag, ControlEntity.CustomerSurvey entity) {
        // Later leaves the flag unset, so the survey comes back at the next matching counter
        // value.
        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Later");
    }

    @Override
    public void onNeverButtonClicked(String tag, ControlEntity.CustomerSurvey entity) {
        // Never sets the same flag as OK but does not open the link.
        final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(entity.linkUrl, true);
        edit.apply();

        TrackManager trackManager = new TrackManager(this, BatteryApplication.getInstance(this).getAwsTracker(),
                BatteryApplication.getInstance(this).getGaTracker());
        trackManager.trackEvent("Dialogue_UserQuestionarrie", "Tapped", "Never");
    }


    /*
     * EventBus
     */
    public void onEventMainThread(BatteryApplication.LaunchApiEvent event) {
        // Show Dialog if need
        showInterstitialAdIfNeeded(event.control);
        // EventBus calls this on the main thread for each LaunchApiEvent the application posts,
        // and it repeats both checks with the control data the event carries. The ad check is
        // still held back by isInterstitialShow.
        showCustomerSurveyDialogIfNeeded(event.control);
    }


    /*
     * MoPub
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The ad is shown as soon as it has loaded, through the field, which holds the instance
        // whose listener is this activity.
        if (interstitial.isReady()) {
            this.interstitial.show();
        }
    }

    /**
     * A failure is ignored: nothing retries the load, and isInterstitialShow stays true.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    /**
     * Shown, clicked and dismissed need no action here.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}

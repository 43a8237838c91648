package apps.ignisamerica.batterysaver.start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.AboutActivity;
import apps.ignisamerica.batterysaver.controller.activity.CleanerPromotionActivity;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity.Tab;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import apps.ignisamerica.batterysaver.controller.activity.SettingActivity;
import apps.ignisamerica.batterysaver.controller.fragment.AppsFragment;
import apps.ignisamerica.batterysaver.controller.fragment.BatteryFragment;
import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeFragment;
import apps.ignisamerica.batterysaver.controller.fragment.ScheduleFragment;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager.ABTestNavigation;

import static apps.ignisamerica.batterysaver.TestHost.device;
import static apps.ignisamerica.batterysaver.TestHost.frames;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five sections from the tabs (group A), the drawer (group B, open at start until the
 * user has opened it once) and MainActivity.newInstance, also on a reused screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class SectionsTest {
    private static final Class<?>[] FRAGMENTS = {OptimizeFragment.class, BatteryFragment.class, ModeFragment.class, ScheduleFragment.class, AppsFragment.class};
    private static final int[] TITLES = {R.string.title_battery_saver__battery, R.string.title_battery_status__battery,
            R.string.title_phone_mode__phone, R.string.title_schedule_mode__Schedule, R.string.title_app_monitor__app};
    private static final int[] DRAWER_ITEMS = {R.id.action_optimize, R.id.action_battery, R.id.action_mode, R.id.action_schedule, R.id.action_apps};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        device(64, 0);
    }

    private void assertSection(android.app.Activity activity, Fragment shown, int tab) {
        assertTrue(FRAGMENTS[tab].isInstance(shown) && shown.isResumed());
        assertEquals(app.getString(TITLES[tab]), ((TextView) activity.findViewById(R.id.toolbar_title_1)).getText().toString());
    }

    private static Fragment page(MainTabActivity activity) {
        int item = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + item);
    }

    private static Fragment container(MainDrawerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    @Test
    public void tabsAndNewInstanceOpenEachSectionOfGroupA() {
        navigation(ABTestNavigation.A);
        ActivityController<MainTabActivity> reused = Robolectric.buildActivity(MainTabActivity.class, MainActivity.newInstance(app)).setup();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) reused.get().findViewById(R.id.tabs)).getChildAt(0);
        for (Tab tab : Tab.values()) {
            tabs.getChildAt(tab.ordinal()).performClick();
            assertSection(reused.get(), page(reused.get()), tab.ordinal());
        }
        for (Tab tab : Tab.values()) {
            MainTabActivity fresh = (MainTabActivity) Robolectric.buildActivity(MainTabActivity.class, MainActivity.newInstance(app, tab)).setup().get();
            assertSection(fresh, page(fresh), tab.ordinal());
            reused.newIntent(MainActivity.newInstance(app, "from", Tab.values()[4 - tab.ordinal()]));
            assertSection(reused.get(), page(reused.get()), 4 - tab.ordinal());
        }
    }

    @Test
    public void drawerAndNewInstanceOpenEachSectionAndTheExtrasOfGroupB() {
        navigation(ABTestNavigation.B);
        ActivityController<MainDrawerActivity> reused = Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app)).setup();
        MainDrawerActivity activity = reused.get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
        frames(activity, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        int[] extras = {R.id.action_cleanup, R.id.action_settings, R.id.action_our_family_apps, R.id.action_about};
        Class<?>[] screens = {CleanerPromotionActivity.class, SettingActivity.class, IgnisAppStoreActivity.class, AboutActivity.class};
        for (int i = 0; i < DRAWER_ITEMS.length + extras.length; i++) {
            drawer.openDrawer(Gravity.START);
            frames(activity, 500);
            navigation.getMenu().performIdentifierAction(i < DRAWER_ITEMS.length ? DRAWER_ITEMS[i] : extras[i - DRAWER_ITEMS.length], 0);
            frames(activity, 500);
            if (i < DRAWER_ITEMS.length) {
                assertSection(activity, container(activity), i);
            } else {
                assertEquals(screens[i - DRAWER_ITEMS.length].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        for (Tab tab : Tab.values()) {
            MainDrawerActivity fresh = (MainDrawerActivity) Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app, tab)).setup().get();
            assertSection(fresh, container(fresh), tab.ordinal());
            assertFalse(((DrawerLayout) fresh.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
            reused.newIntent(MainActivity.newInstance(app, "from", Tab.values()[4 - tab.ordinal()]));
            assertSection(activity, container(activity), 4 - tab.ordinal());
        }
    }

    @Test
    public void fromANotificationItIsDismissed() {
        navigation(ABTestNavigation.B);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1024, new Notification());
        Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app, "schedule_notification_key", Tab.MODE)).setup();
        assertNull(shadowOf(manager).getNotification(1024));
    }

    @Test
    public void checkAllOnOptimizeOpensAppsAlsoAfterRecreation() {
        for (ABTestNavigation group : ABTestNavigation.values()) {
            navigation(group);
            Class<? extends AppCompatActivity> screen = group == ABTestNavigation.A ? MainTabActivity.class : MainDrawerActivity.class;
            AppCompatActivity activity = Robolectric.buildActivity(screen, MainActivity.newInstance(app)).setup().recreate().get();
            ListView list = (ListView) activity.findViewById(R.id.list_optimize);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View checkAll = list.getAdapter().getView(i, null, list).findViewById(R.id.text_check_all);
                if (checkAll != null) {
                    checkAll.performClick();
                }
            }
            frames(activity, 500);
            assertSection(activity, activity instanceof MainTabActivity ? page((MainTabActivity) activity) : container((MainDrawerActivity) activity), 4);
        }
    }
}

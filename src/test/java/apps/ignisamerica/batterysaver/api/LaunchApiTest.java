package apps.ignisamerica.batterysaver.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.api.ControlApi;
import apps.ignisamerica.batterysaver.model.asynctask.ControlAsyncTask;
import apps.ignisamerica.batterysaver.model.entity.ControlEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import com.mopub.mobileads.MoPubInterstitial;
import de.greenrobot.event.EventBus;
import stubs.server.StandInServer;

/** The launch API from the application's start, and the menus, interstitial and survey that follow it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchApiTest.App.class)
public class LaunchApiTest {
    /** The tests' host, whose background tasks (the application's and its screens') are held until runHeld(). */
    public static class App extends TestHost {
        static final List<Runnable> held = new ArrayList<>();

        @Override
        public void onCreate() {
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            super.onCreate();
        }
    }

    static void runHeld() {
        while (!App.held.isEmpty()) App.held.remove(0).run();
        shadowOf(getMainLooper()).idle();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private BatteryApplication app;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(StandInServer.DEFAULT_ROOT, 0).routeHttpHere();
        app = (BatteryApplication) RuntimeEnvironment.getApplication();
        pref = BatteryPrefManager.getSharedPreferences(app);
    }

    @After
    public void tearDown() {
        App.held.clear();
        server.close();
    }

    /** Serves group A's and B's control files from the stand-in server; the launch count before this launch. */
    private void serveControl(BatteryPrefManager.ABTestGetJson group, int launchCount) {
        ControlApi.URL_A = "http://" + server.getAuthority() + "/usaapps/and_08bsaver2/control.json";
        ControlApi.URL_B = "http://" + server.getAuthority() + "/usaapps/and_08bsaver2/control-userb.json";
        BatteryPrefManager.putABTestGetJson(pref.edit(), group).putInt("pre_key_kidou_count", launchCount).commit();
    }

    private static int promotionIcon(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.view_toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_promotion).getIcon()).getCreatedFromResId();
    }

    private static AlertDialog survey(AppCompatActivity activity) {
        shadowOf(getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ControlEntity.CustomerSurvey.class.getName());
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertDefaultsAndNothingStored() {
        ControlEntity control = app.getControl();
        assertEquals(4, control.interstitialCountLaunch);
        assertEquals(0, control.appStoreNotify);
        assertTrue(control.customerSurvey.isEmpty() && control.interstitial.isEmpty());
        assertEquals(TimeUnit.MINUTES.toMillis(300), BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref));
        assertEquals(TimeUnit.MINUTES.toMillis(300), BatteryPrefManager.getBatteryDrainAppNotifyIntervalMillSeconds(pref));
    }

    @Test
    public void launchApiStoresIntervalsAndTheMainScreenFollows() {
        serveControl(BatteryPrefManager.ABTestGetJson.A, 2);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(R.drawable.res_btn_inbox_off, promotionIcon(activity));

        runHeld();
        assertEquals("/usaapps/and_08bsaver2/control.json", server.getRequests().get(0).path);
        assertEquals(TimeUnit.MINUTES.toMillis(30), BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref));
        assertEquals(TimeUnit.MINUTES.toMillis(60), BatteryPrefManager.getBackgroundAppsNotifyIntervalMillSeconds(pref));
        assertEquals(TimeUnit.MINUTES.toMillis(90), BatteryPrefManager.getBatteryDrainAppNotifyIntervalMillSeconds(pref));
        assertEquals(R.drawable.btn_inbox_on, promotionIcon(activity));
        // Launch 3 with launch_interstitial_count 3: the interstitial is asked for; the stand-in has no ad.
        MoPubInterstitial interstitial = ReflectionHelpers.getField(activity, "interstitial");
        assertEquals(activity.getString(R.string.mopub__interstitial), interstitial.getAdUnitId());
        assertFalse(interstitial.isReady());

        AlertDialog survey = survey(activity);
        assertEquals("Would you answer three questions?", ((TextView) survey.findViewById(android.R.id.message)).getText().toString());
        survey.onBackPressed();
        assertTrue(survey.isShowing());
        click(survey, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://survey.example/battery-saver/a", opened.getDataString());
        assertTrue(pref.getBoolean("http://survey.example/battery-saver/a", false));

        // Opening the family apps from the lit inbox puts it out.
        shadowOf(activity).clickMenuItem(R.id.action_promotion);
        assertEquals(IgnisAppStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.res_btn_inbox_off, promotionIcon(activity));
    }

    @Test
    public void withoutServerTheAppStartsOnDefaults() {
        runHeld();
        assertDefaultsAndNothingStored();

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.res_btn_inbox_off, promotionIcon(activity));
        assertNull(ReflectionHelpers.getField(activity, "interstitial"));
        assertNull(survey(activity));
    }

    @Test
    public void httpErrorAndBadBodyFallBackToDefaults() throws Exception {
        File root = tmp.getRoot();
        Files.write(new File(root, "control.json").toPath(), "<html>Service Unavailable</html>".getBytes("UTF-8"));
        StandInServer broken = new StandInServer(root, 0);
        try {
            ControlApi.URL_A = "http://" + broken.getAuthority() + "/control.json";
            ControlApi.URL_B = "http://" + broken.getAuthority() + "/control-userb.json";
            BatteryPrefManager.putABTestGetJson(pref.edit(), BatteryPrefManager.ABTestGetJson.A).commit();
            runHeld();
            assertDefaultsAndNothingStored();

            BatteryPrefManager.putABTestGetJson(pref.edit(), BatteryPrefManager.ABTestGetJson.B).commit();
            ControlAsyncTask task = new ControlAsyncTask(app);
            task.setCallbackListener(app);
            task.execute();
            runHeld();
            assertDefaultsAndNothingStored();
            assertEquals("/control-userb.json", broken.getRequests().get(1).path);
        } finally {
            broken.close();
        }
    }

    @Test
    public void drawerScreenFollowsTooAndSurveyLaterAsksAgainNeverStops() {
        serveControl(BatteryPrefManager.ABTestGetJson.B, 2);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        runHeld();
        assertEquals(TimeUnit.MINUTES.toMillis(120), BatteryPrefManager.getMemoryNotifyIntervalMillSeconds(pref));
        assertEquals(R.drawable.btn_inbox_on, promotionIcon(activity));

        String link = "http://survey.example/battery-saver/b";
        click(survey(activity), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(pref.getBoolean(link, false));
        EventBus.getDefault().post(new BatteryApplication.LaunchApiEvent(app.getControl()));
        click(survey(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pref.getBoolean(link, false));
        EventBus.getDefault().post(new BatteryApplication.LaunchApiEvent(app.getControl()));
        assertNull(survey(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

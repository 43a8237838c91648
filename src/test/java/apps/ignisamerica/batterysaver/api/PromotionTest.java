package apps.ignisamerica.batterysaver.api;

import static apps.ignisamerica.batterysaver.api.LaunchApiTest.runHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import jp.obbeza.common.play.gcm.GcmSettings;
import jp.obbeza.common.util.ParallelsAsyncTask;
import stubs.server.StandInServer;

/** ObbezaPromotion.init from the main screen against the stand-in promotion server: review, leading, device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchApiTest.App.class, shadows = PromotionTest.PlayServicesPresent.class)
public class PromotionTest {
    /** The host has Google Play services (Robolectric has none). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static final String APPLICATIONS = "/api/v1/android/applications.json";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        LaunchApiTest.App.held.clear();
        TimeZone.setDefault(zone);
        if (server != null) server.close();
    }

    private MainTabActivity launch() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        runHeld();
        return activity;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        runHeld();
    }

    @Test
    public void mainScreenShowsReviewUntilNoThanksAndRegistersTheDeviceOnce() throws Exception {
        server = new StandInServer(StandInServer.DEFAULT_ROOT, 0).routeHttpHere();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+9"));
        MainTabActivity activity = launch();
        assertEquals("package=apps.ignisamerica.batterysaver", server.getRequests(APPLICATIONS).get(0).query);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like Battery Saver? Please rate it.", shadowOf(review).getMessage().toString());
        click(review, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=apps.ignisamerica.batterysaver", shadowOf(activity).getNextStartedActivity().getDataString());

        String registrationId = new GcmSettings().getRegistrationId(activity);
        assertFalse(registrationId.isEmpty());
        Map<String, String> form = server.getRequests("/api/v1/android/devices").get(0).form();
        assertEquals(registrationId, form.get("device[registration_id]"));
        assertEquals("apps.ignisamerica.batterysaver", form.get("device[package]"));
        assertEquals(32, form.get("device[uuid]").length());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), form.get("device[version]"));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, form.get("device[model_name]"));
        assertEquals("Etc/GMT+9", form.get("device[timezone]"));
        assertEquals(7, form.size());

        launch();
        review = ShadowAlertDialog.getLatestAlertDialog();
        click(review, DialogInterface.BUTTON_NEUTRAL);
        launch();
        assertSame(review, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, server.getRequests(APPLICATIONS).size());
        assertEquals(1, server.getRequests("/api/v1/android/devices").size());
    }

    @Test
    public void leadingWinsOverReviewWhileThisVersionIsOlder() throws Exception {
        File answer = new File(tmp.getRoot(), APPLICATIONS + "/package=apps.ignisamerica.batterysaver");
        answer.getParentFile().mkdirs();
        server = new StandInServer(tmp.getRoot(), 0).routeHttpHere();
        String review = "\"review\": {\"message\": \"Rate us\"}";
        String leading = "\"leading\": {\"force\": true, \"title\": \"New app\", \"message\": \"Move to the new app\", \"url\": \"market://details?id=com.example.newer\", \"version\": \"%s\"}";

        Files.write(answer.toPath(), ("{" + String.format(leading, "1.1") + ", " + review + "}").getBytes("UTF-8"));
        MainTabActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Move to the new app", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.newer", opened.getDataString());

        // This version (1.0) is not older than 1.0: the review shows instead.
        Files.write(answer.toPath(), ("{" + String.format(leading, "1.0") + ", " + review + "}").getBytes("UTF-8"));
        launch();
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, server.getRequests(APPLICATIONS).size());
    }

    @Test
    public void aCancelledBackgroundTaskReportsToOnCancelled() {
        final boolean[] cancelled = {false};
        new ParallelsAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                cancel(false);
                return null;
            }

            @Override
            protected void onCancelled() {
                cancelled[0] = true;
            }
        }.execute();
        runHeld();
        assertTrue(cancelled[0]);
    }
}

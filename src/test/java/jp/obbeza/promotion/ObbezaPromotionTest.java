package jp.obbeza.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import stubs.server.StandInServer;

/** Job 25: applications API asked, review dialog shown (not after "No thanks"), device posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObbezaPromotionTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(StandInServer.DEFAULT_ROOT, 0).routeHttpHere();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private AlertDialog init() {
        ObbezaPromotion.init(activity, ObbezaPromotion.Settings.createSettingsFromXmlResources(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void initShowsReviewDialogUntilNoThanks() {
        AlertDialog dialog = init();
        StandInServer.Request request = server.getRequests("/api/v1/android/applications.json").get(0);
        assertEquals("package=apps.ignisamerica.batterysaver", request.query);
        assertTrue(dialog instanceof ReviewDialog && dialog.isShowing());
        assertEquals("Do you like Battery Saver? Please rate it.", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, init());
        assertEquals(2, server.getRequests("/api/v1/android/applications.json").size());
    }

    @Test
    public void pushRegistrarPostsTheDeviceFields() throws Exception {
        Context context = activity.getApplicationContext();
        new PushServerRegistrar(context, "promotion.obbeza.example").sendRegistrationIdToBackend("reg-1");

        Map<String, String> form = server.getRequests("/api/v1/android/devices").get(0).form();
        assertEquals("apps.ignisamerica.batterysaver", form.get("device[package]"));
        assertEquals("reg-1", form.get("device[registration_id]"));
        assertEquals(new PromotionSettings(context).getUuid(), form.get("device[uuid]"));
        assertEquals(32, form.get("device[uuid]").length());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), form.get("device[version]"));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, form.get("device[model_name]"));
        assertEquals(7, form.size());
    }
}

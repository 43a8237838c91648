package apps.ignisamerica.batterysaver.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.AboutActivity;
import apps.ignisamerica.batterysaver.controller.activity.CleanerPromotionActivity;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;

/** The about page's rows, the family apps page and the cleaner page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchApiTest.App.class)
public class AboutPagesTest {
    private static final String CLEANER = "apps.cytenor.cleaner";

    @After
    public void tearDown() {
        LaunchApiTest.App.held.clear();
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertMail(String to, String subject, String body, Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + to, intent.getDataString());
        assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutRowsOpenWhatTheyName() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(apps.ignisamerica.ignisamerica_about_page.R.id.list_about);

        assertView("market://details?id=apps.ignisamerica.batterysaver", tap(activity, list, 1));
        assertView("https://www.facebook.com/", tap(activity, list, 2));
        assertView("https://plus.google.com/", tap(activity, list, 3));
        assertEquals(IgnisAppStoreActivity.class.getName(), tap(activity, list, 4).getComponent().getClassName());
        assertView("https://www.example.com/", tap(activity, list, 5));
        assertMail("feedback@example.com", "Feedback on Battery Saver", "Please write your feedback here.\n\n", tap(activity, list, 6));
        Intent share = tap(activity, list, 7);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.res_about_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertMail("localization@example.com", "Localization help", "I would like to help translate Battery Saver into:\n\n", tap(activity, list, 8));
        assertMail("business@example.com", "Business inquiry", "Please write your inquiry here.\n\n", tap(activity, list, 9));
    }

    @Test
    public void familyAppsListTheAppsAndOpenTheirStorePage() {
        IgnisAppStoreActivity activity = Robolectric.buildActivity(IgnisAppStoreActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_family_apps);
        String[] ids = activity.getResources().getStringArray(R.array.ctl_family_app_ids);
        assertEquals(ids.length, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.text_family_app_name);
        assertEquals(activity.getResources().getStringArray(R.array.ctl_family_app_names)[0], name.getText().toString());

        assertView("market://details?id=" + ids[0], tap(activity, list, 0));
    }

    @Test
    public void cleanerPageGetsTheCleanerThenOpensItOnceInstalled() {
        ActivityController<CleanerPromotionActivity> controller = Robolectric.buildActivity(CleanerPromotionActivity.class).setup();
        CleanerPromotionActivity activity = controller.get();
        Button button = (Button) activity.findViewById(R.id.button_cleaner_get);
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.ctl_cleaner_get), button.getText().toString());
        button.performClick();
        assertView("market://details?id=" + CLEANER, shadowOf(activity).getNextStartedActivity());

        // Installed meanwhile (with a launcher activity): on return the button opens the cleaner.
        TestHost.app(CLEANER, 0, 0);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.ctl_cleaner_open), button.getText().toString());
        button.performClick();
        assertEquals(new ComponentName(CLEANER, CLEANER + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }
}

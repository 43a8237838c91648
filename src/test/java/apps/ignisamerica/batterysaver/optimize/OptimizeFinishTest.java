package apps.ignisamerica.batterysaver.optimize;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeFinishActivity;
import apps.ignisamerica.batterysaver.controller.service.PowerOptimizeService;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finish screen, its saved counters and its cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, qualifiers = "w360dp-h3000dp")
public class OptimizeFinishTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();
    private final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
    private OptimizeFinishActivity activity;

    @Before
    public void setUp() {
        BatteryPrefManager.putOptimizeCount(pref.edit(), 2).commit();
        BatteryPrefManager.putOptimizeTotalSavedTime(pref.edit(), 100).commit();
    }

    private void start(int extendedTime) {
        activity = Robolectric.buildActivity(OptimizeFinishActivity.class,
                OptimizeFinishActivity.newInstance(context, extendedTime)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private List<View> cards() {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.list_optimize);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.layout_card);
            if (card != null) cards.add(card);
        }
        return cards;
    }

    /** Where a tapped card led: the screen (with its section) or system action it opened, or the dialog it showed. */
    private String lead(View card) {
        ShadowActivity shadow = shadowOf(activity);
        card.performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        if (next == null) {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments()
                    .get(activity.getSupportFragmentManager().getFragments().size() - 1);
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
        }
        if (next.getComponent() == null) return next.getAction() + (next.getData() != null ? " " + next.getData() : "");
        Object tab = next.getSerializableExtra("key_initial_tab");
        return next.getComponent().getShortClassName() + (tab != null ? " " + tab : "");
    }

    @Test
    public void countersGrowAndEachCardLeadsToItsScreen() {
        BatteryPrefManager.putIsEnableScreenSaver(pref.edit(), false).commit();
        Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        start(30);
        assertEquals("0h 30min", ((TextView) activity.findViewById(R.id.text_timeextended_hour)).getText() + "h "
                + ((TextView) activity.findViewById(R.id.text_timeextended_min)).getText() + "min");
        assertEquals(3, BatteryPrefManager.getOptimizeCount(pref));
        assertEquals(130, BatteryPrefManager.getOptimizeTotalSavedTime(pref));
        assertTrue(BatteryPrefManager.getOptimizeTime(pref) > 0);

        List<View> cards = cards();
        assertEquals(9, cards.size());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        List<String> leads = new ArrayList<>();
        // Bottom up, so a card that goes away after its tap does not move the ones still to tap.
        for (int i = cards.size() - 1; i >= 0; i--) leads.add(0, lead(cards.get(i)));
        String c = ".controller.activity.";
        assertEquals("[" + Settings.ACTION_ACCESSIBILITY_SETTINGS + ", "
                + "android.intent.action.VIEW market://details?id=apps.ignisamerica.batterysaver, "
                + c + "MainTabActivity MODE, "
                + c + "ScreenSaverActivity, "
                + c + "MainTabActivity SCHEDULE, "
                + c + "MainTabActivity APP, "
                + Settings.ACTION_LOCATION_SOURCE_SETTINGS + ", "
                + c + "CleanerPromotionActivity, "
                + c + "IgnisAppStoreActivity]", leads.toString());
        assertTrue(BatteryPrefManager.isEnableScreenSaver(pref));
        TestHost.started(ScreenSaverService.class);
    }

    /** Cards whose reason is gone stay away: only the app monitor and family apps cards are left. */
    @Test
    public void cardsShowOnlyWhileTheirConditionHolds() {
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "apps.ignisamerica.batterysaver/" + PowerOptimizeService.class.getName());
        BatteryPrefManager.putOptimizeCount(pref.edit(), 0).commit();
        BatteryPrefManager.putSelectedMode(pref.edit(), 1).commit();
        Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        app("apps.cytenor.cleaner", 0, 0);
        ScheduleBatteryEntity schedule = new ScheduleBatteryEntity();
        schedule.setName("low");
        schedule.setStartModeId(1);
        schedule.setEndModeId(2);
        schedule.setScheduleBattery(20);
        schedule.setIsEnable(true);
        SQLiteDatabase db = new BatterySQLiteHelper(context).getWritableDatabase();
        new ScheduleBatteryDao(db).insert(schedule);
        db.close();
        start(-1);

        List<String> leads = new ArrayList<>();
        for (View card : cards()) leads.add(lead(card));
        assertEquals("[.controller.activity.MainTabActivity APP, .controller.activity.IgnisAppStoreActivity]", leads.toString());
        assertEquals(100, BatteryPrefManager.getOptimizeTotalSavedTime(pref));
        assertEquals(View.GONE, activity.findViewById(R.id.view_time_extended).getVisibility());
    }
}

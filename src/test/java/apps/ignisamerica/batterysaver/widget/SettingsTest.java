package apps.ignisamerica.batterysaver.widget;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import apps.ignisamerica.batterysaver.controller.activity.NotificationWidgetSettingActivity;
import apps.ignisamerica.batterysaver.controller.activity.SettingActivity;
import apps.ignisamerica.batterysaver.controller.activity.WhiteListActivity;
import apps.ignisamerica.batterysaver.controller.fragment.SettingFragment;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

import static apps.ignisamerica.batterysaver.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = BatteryPrefManager.getSharedPreferences(app);
    private final ActivityController<SettingActivity> screen =
            Robolectric.buildActivity(SettingActivity.class, SettingActivity.newInstance(app)).setup();

    private SettingFragment fragment() {
        return (SettingFragment) screen.get().getFragmentManager().findFragmentById(R.id.view_root);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T pref(String key) {
        return (T) fragment().findPreference(key);
    }

    /** Taps the row of the preference in the settings list. */
    private String tap(String key) {
        ListView list = (ListView) fragment().getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref(key)) list.performItemClick(null, i, i);
        }
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensAndStoreWhatTheServicesRead() {
        assertEquals(WhiteListActivity.class.getName(), tap("pref_edit_white_list"));
        assertEquals(NotificationWidgetSettingActivity.class.getName(), tap("pre_key_setting_toolbar_widget"));

        MultiSelectListPreference thresholds = pref("pref_battery_notification");
        thresholds.setValues(new HashSet<>(Arrays.asList("30", "10")));
        assertEquals(new HashSet<>(Arrays.asList("30", "10")), BatteryPrefManager.getBatteryNotification(app, prefs));

        ListPreference unit = pref("pref_temperature_unit");
        unit.setValue("f");
        assertEquals("f", BatteryPrefManager.getTemperatureUnit(prefs));
        assertEquals(app.getString(R.string.pref_value_temperature_unit_f), unit.getSummary());

        ((SwitchPreference) pref("pre_key_setting_plug_in_out_notification")).setChecked(false);
        ((SwitchPreference) pref("pref_key_background_apps_notification")).setChecked(false);
        assertFalse(BatteryPrefManager.isShowPlugInOutNotification(prefs));
        assertFalse(prefs.getBoolean(BatteryPrefManager.IS_SHOW_BACKGROUND_APPS_NOTIFICATION, true));

        SwitchPreference screenSaver = pref("pref_key_setting_is_enable_screen_saver");
        screenSaver.setChecked(false);
        assertFalse(BatteryPrefManager.isEnableScreenSaver(prefs));
        assertEquals(ScreenSaverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screenSaver.setChecked(true);
        started(ScreenSaverService.class);
    }

    private String optimizeTab(ActivityController<MainTabActivity> main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(0);
        return ((TextView) tabs.getChildAt(0).findViewById(R.id.text_tab)).getText().toString();
    }

    @Test
    public void chosenLanguageBringsTheScreensBackInItAndDefaultBackToTheDevicesOne() {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, MainActivity.newInstance(app)).setup();
        SettingActivity before = screen.get();
        ListPreference language = pref("pref_key_language_code");
        assertEquals(4, language.getEntries().length);
        language.setValue("zh_CN");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, screen.get());
        assertEquals("简体中文", ((ListPreference) pref("pref_key_language_code")).getSummary());
        assertEquals("优化", optimizeTab(main));

        ((ListPreference) pref("pref_key_language_code")).setValue("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Optimize", optimizeTab(main));
    }
}

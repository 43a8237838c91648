package apps.ignisamerica.batterysaver.start;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.device;
import static apps.ignisamerica.batterysaver.TestHost.frames;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Apps section lists the package manager's apps with CPU % or size, sorts, hides system apps, Stop/Detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class})
public class AppsSectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView list;

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PackageInfoEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void appsSectionListsSortsHidesSystemAppsAndStopsOrDetails() {
        device(64, 0);
        app("com.example.notes", 101, 90, false, 3 << 20);
        app("com.example.maps", 102, 30, false, 24 << 20);
        app("com.android.camera", 0, 0, true, 9 << 20);
        navigation(BatteryPrefManager.ABTestNavigation.B);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app, MainActivity.Tab.APP)).setup().get();
        list = (ListView) activity.findViewById(R.id.list_apps);

        assertEquals(Arrays.asList("notes", "maps"), names());
        assertEquals(app.getString(R.string.consumption) + " : 75.00 %", ((TextView) row(0).findViewById(R.id.text_app_consumpition)).getText().toString());
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_sort)).setSelection(BatteryPrefManager.AppListSortMode.APP_SIZE.ordinal());
        frames(activity, 100);
        assertEquals(Arrays.asList("maps", "notes"), names());
        assertEquals(app.getString(R.string.size) + " : 24.00  MB", ((TextView) row(0).findViewById(R.id.text_app_consumpition)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.check_hide_system_apps)).performClick();
        assertEquals(Arrays.asList("maps", "camera", "notes"), names());
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_sort)).setSelection(BatteryPrefManager.AppListSortMode.APP_NAME.ordinal());
        frames(activity, 100);
        assertEquals(Arrays.asList("camera", "maps", "notes"), names());
        assertEquals(BatteryPrefManager.AppListSortMode.APP_NAME, BatteryPrefManager.getAppListSortMode(BatteryPrefManager.getSharedPreferences(app)));

        row(2).findViewById(R.id.button_app_detail).performClick();
        assertEquals("com.example.notes", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        TextView detail = (TextView) row(0).findViewById(R.id.button_app_detail);
        assertEquals(app.getString(R.string.detail), detail.getText().toString());
        detail.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.android.camera", intent.getDataString());
    }
}

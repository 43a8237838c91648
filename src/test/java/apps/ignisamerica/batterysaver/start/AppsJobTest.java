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
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.adapter.AppsTabListAdapter;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.optimize.OptimizeHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the Apps section lists the package manager's apps with CPU % or size, sorts, hides system apps, Stop/Detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OptimizeHost.Processes.class, OptimizeHost.Proc.class},
        instrumentedPackages = {"com.jaredrummler.android.processes", "apps.ignisamerica.batterysaver.model.utils"})
public class AppsJobTest extends StartHost {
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
    public void appsSectionListsSortsHidesSystemAppsAndStopsOrDetails() throws Exception {
        device(app, 64, 0);
        installApp(app, "com.example.notes", "Notes", false, 3 << 20);
        installApp(app, "com.example.maps", "Maps", false, 24 << 20);
        installApp(app, "com.android.camera", "Camera", true, 9 << 20);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.notes", 101, new String[]{"com.example.notes"}),
                new ActivityManager.RunningAppProcessInfo("com.example.maps", 102, new String[]{"com.example.maps"})));
        OptimizeHost.Proc.TICKS.put(101, 90L);
        OptimizeHost.Proc.TICKS.put(102, 30L);
        navigation(app, BatteryPrefManager.ABTestNavigation.B);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app, MainActivity.Tab.APP)).setup().get();
        list = (ListView) activity.findViewById(R.id.list_apps);

        assertEquals(Arrays.asList("Notes", "Maps"), names());
        assertEquals(app.getString(R.string.consumption) + " : 75.00 %", ((TextView) row(0).findViewById(R.id.text_app_consumpition)).getText().toString());
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_sort)).setSelection(BatteryPrefManager.AppListSortMode.APP_SIZE.ordinal());
        frames(activity, 100);
        assertEquals(Arrays.asList("Maps", "Notes"), names());
        assertEquals(app.getString(R.string.size) + " : 24.00  MB", ((TextView) row(0).findViewById(R.id.text_app_consumpition)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.check_hide_system_apps)).performClick();
        assertEquals(Arrays.asList("Maps", "Camera", "Notes"), names());
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_sort)).setSelection(BatteryPrefManager.AppListSortMode.APP_NAME.ordinal());
        frames(activity, 100);
        assertEquals(Arrays.asList("Camera", "Maps", "Notes"), names());
        assertEquals(BatteryPrefManager.AppListSortMode.APP_NAME, BatteryPrefManager.getAppListSortMode(BatteryPrefManager.getSharedPreferences(app)));

        row(2).findViewById(R.id.button_app_detail).performClick();
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        TextView detail = (TextView) row(0).findViewById(R.id.button_app_detail);
        assertEquals(app.getString(R.string.detail), detail.getText().toString());
        detail.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.android.camera", intent.getDataString());
    }
}

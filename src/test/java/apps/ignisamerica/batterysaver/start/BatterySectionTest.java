package apps.ignisamerica.batterysaver.start;

import android.app.Application;
import android.os.BatteryManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.adapter.BatteryTabListAdapter.BatteryTabListItem;
import apps.ignisamerica.batterysaver.controller.adapter.BatteryTabListAdapter;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager.ABTestNavigation;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;

import static apps.ignisamerica.batterysaver.TestHost.device;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.junit.Assert.assertEquals;

/** The Battery section lists the time left per use for the level given, and the charge time when plugged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class BatterySectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String time(Integer[] time) {
        return app.getString(R.string.ctl_format_hour_min, time[0], time[1]);
    }

    @Test
    public void batterySectionListsTimesPerUseAndChargeTimeWhenPlugged() {
        device(40, 0);
        navigation(ABTestNavigation.B);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class, MainActivity.newInstance(app, MainActivity.Tab.BATTERY)).setup().get();
        List<BatteryTabListItem> rows = ((BatteryTabListAdapter) ((ListView) activity.findViewById(R.id.list_battery)).getAdapter()).getBatteryTabListInfoList();
        String[] uses = app.getResources().getStringArray(R.array.ctl_battery_use_names);
        assertEquals(uses.length, rows.size());
        assertEquals(uses[0], rows.get(0).getName());
        assertEquals(time(BatteryCalc.getBatteryRemainTime(app, 40, 100, BatteryCalc.BATTERY_INFO_ID_STANDBY)), rows.get(0).getTime());
        assertEquals(time(BatteryCalc.getBatteryRemainTime(app, 40, 100, BatteryCalc.BATTERY_INFO_ID_PHONE)), rows.get(1).getTime());
        assertEquals(app.getString(R.string.ctl_battery_level_format, 40), ((TextView) activity.findViewById(R.id.text_battery_level)).getText().toString());

        device(70, BatteryManager.BATTERY_PLUGGED_AC);
        rows = ((BatteryTabListAdapter) ((ListView) activity.findViewById(R.id.list_battery)).getAdapter()).getBatteryTabListInfoList();
        assertEquals(uses.length + 1, rows.size());
        assertEquals(app.getString(R.string.full_charge_left), rows.get(0).getName());
        assertEquals(time(BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_AC, 70)), rows.get(0).getTime());
        assertEquals(time(BatteryCalc.getBatteryRemainTime(app, 70, 100, BatteryCalc.BATTERY_INFO_ID_STANDBY)), rows.get(1).getTime());
        assertEquals(app.getString(R.string.ctl_battery_state_charging), ((TextView) activity.findViewById(R.id.text_battery_state)).getText().toString());
    }
}

package apps.ignisamerica.batterysaver.controller.adapter;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectScheduleListAdapterTest {
    private Context context;
    private SelectScheduleListAdapter adapter;

    private static ScheduleTimeEntity time(int id, int modeId) {
        ScheduleTimeEntity schedule = new ScheduleTimeEntity();
        schedule.setId(id);
        schedule.setName("time" + id);
        schedule.setStartModeId(modeId);
        schedule.setIsEnable(true);
        schedule.setStartTime(9 * 3600000L);
        schedule.setEndTime(17 * 3600000L);
        return schedule;
    }

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat);
        ModeEntity custom = new ModeEntity(false);
        custom.setId(5);
        custom.setName("My mode");
        ScheduleBatteryEntity battery = new ScheduleBatteryEntity();
        battery.setId(7);
        battery.setName("low");
        battery.setStartModeId(ModeUtil.MODE_ID__BALANCED);
        battery.setScheduleBattery(20);
        battery.setIsEnable(false);

        adapter = new SelectScheduleListAdapter(context);
        adapter.setScheduleTimeList(Arrays.asList(time(1, ModeUtil.MODE_ID__DEEP_SLEEP), time(2, 5)));
        adapter.setScheduleBatteryList(Collections.singletonList(battery));
        adapter.setModeList(Collections.singletonList(custom));
    }

    private String text(int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsNameTheirStartModeBuiltInOrListed() {
        assertTrue(text(1, R.id.text_schedule).endsWith(context.getString(R.string.mode_title_deep_sleep)));
        assertTrue(text(2, R.id.text_schedule).endsWith("My mode"));
        assertEquals("Lower than 20% " + context.getString(R.string.mode_title_balanced), text(4, R.id.text_schedule));
        assertEquals(context.getString(R.string.mode_title_default), adapter.getModeById(ModeUtil.MODE_ID__DEFAULT).getName());
        assertNull(adapter.getModeById(99));
        // A schedule whose mode is gone still draws, without a mode name.
        adapter.setModeList(Collections.<ModeEntity>emptyList());
        assertEquals("time2", text(2, R.id.text_name));
        assertTrue(text(2, R.id.text_schedule).startsWith("9:00"));
    }
}

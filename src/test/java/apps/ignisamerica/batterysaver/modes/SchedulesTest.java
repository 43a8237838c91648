package apps.ignisamerica.batterysaver.modes;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.ScheduleBatteryEditActivity;
import apps.ignisamerica.batterysaver.controller.activity.ScheduleTimeEditActivity;
import apps.ignisamerica.batterysaver.controller.fragment.ScheduleFragment;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;
import apps.ignisamerica.batterysaver.model.utils.ScheduleUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Schedule section (ScheduleFragment in a plain host activity, detail dialogs) and the two editors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class SchedulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private SQLiteDatabase db;
    private ListView list;

    @Before
    public void setUp() {
        db = new BatterySQLiteHelper(context).getWritableDatabase();   // seeds the night (23:00-07:00) and 30% schedules
        app.clearStartedServices();
    }

    private void showList() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ScheduleFragment.newInstance()).commitNow();
        list = (ListView) activity.findViewById(R.id.list_schedule);
        shadowOf(list).populateItems();
    }

    private String rowText(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void pickTime(Activity activity, int id, int hour) {
        click(activity, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a mode in the editor's list: stored modes, then deep sleep, balanced, default. */
    private static void pickMode(Activity activity, int id, int position) {
        click(activity, id);
        ListView modes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        modes.performItemClick(modes.getAdapter().getView(position, null, modes), position, position);
        idle();
    }

    private static String saveRefused(Activity activity) {
        click(activity, R.id.button_save);
        assertFalse(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private void saved(Activity activity) {
        click(activity, R.id.button_save);
        assertTrue(activity.isFinishing());
        assertEquals(BatteryCheckService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    private static void delete(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothKindsListedAndSwitchedFromTheDetailDialog() {
        showList();
        assertEquals("By time", rowText(0, R.id.text_section));
        assertEquals(context.getString(R.string.default_time_schedule), rowText(1, R.id.text_name));
        assertEquals("By battery", rowText(2, R.id.text_section));
        assertEquals(context.getString(R.string.default_battery_schedule), rowText(3, R.id.text_name));

        list.getChildAt(1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_enable).performClick();
        idle();
        assertTrue(new ScheduleTimeDao(db).selectAll().get(0).isEnable());
        assertEquals(BatteryCheckService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        shadowOf(list).populateItems();
        list.getChildAt(3).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_enable).performClick();
        idle();
        assertTrue(new ScheduleBatteryDao(db).selectAll().get(0).isEnable());
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_enable).performClick();
        idle();
        assertFalse(new ScheduleTimeDao(db).selectAll().get(0).isEnable());
    }

    @Test
    public void timeScheduleCreatedOnlyPastTheRefusalsThenEditedAndDeleted() {
        showList();
        list.getRootView().findViewById(R.id.button_create_time_schedule).performClick();
        ScheduleTimeEditActivity create = open(ScheduleTimeEditActivity.class, app.getNextStartedActivity());
        // The new 07:00-22:00 window touches the night schedule's 07:00 end.
        assertEquals(context.getString(R.string.error_conflict_time), saveRefused(create));
        pickTime(create, R.id.view_start_time, 22);
        assertEquals(context.getString(R.string.error_same_time), saveRefused(create));
        pickTime(create, R.id.view_start_time, 8);
        pickMode(create, R.id.view_end_mode, 0);
        assertEquals(context.getString(R.string.error_same_mode), saveRefused(create));
        pickMode(create, R.id.view_end_mode, 2);
        ((EditText) create.findViewById(R.id.edit_title)).setText("Day");
        saved(create);
        List<ScheduleTimeEntity> rows = new ScheduleTimeDao(db).selectAll();
        assertEquals(2, rows.size());
        ScheduleTimeEntity day = rows.get(0);
        assertEquals("Day", day.getName());
        assertEquals(8 * 3600000L, (long) day.getStartTime());
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__DEFAULT), day.getEndModeId());

        ScheduleTimeEditActivity edit = open(ScheduleTimeEditActivity.class, ScheduleTimeEditActivity.newInstance(context, day));
        pickTime(edit, R.id.view_end_time, 21);
        saved(edit);
        delete(open(ScheduleTimeEditActivity.class, ScheduleTimeEditActivity.newInstance(context, day)));
        rows = new ScheduleTimeDao(db).selectAll();
        assertEquals(1, rows.size());
        assertEquals(context.getString(R.string.default_time_schedule), rows.get(0).getName());
    }

    @Test
    public void batteryScheduleCreatedOnlyPastTheRefusalsThenEditedAndDeleted() {
        showList();
        list.getRootView().findViewById(R.id.button_create_battery_schedule).performClick();
        ScheduleBatteryEditActivity create = open(ScheduleBatteryEditActivity.class, app.getNextStartedActivity());
        // 30% is the seeded schedule's level.
        assertEquals(context.getString(R.string.error_same_battery), saveRefused(create));
        ((SeekBar) create.findViewById(R.id.seek_activate_percent)).setProgress(50);
        pickMode(create, R.id.view_higher_mode, 0);
        assertEquals(context.getString(R.string.error_same_mode), saveRefused(create));
        pickMode(create, R.id.view_higher_mode, 2);
        saved(create);
        List<ScheduleBatteryEntity> rows = new ScheduleBatteryDao(db).selectAll();
        assertEquals(2, rows.size());
        ScheduleBatteryEntity half = rows.get(0);
        assertEquals(50, (int) half.getScheduleBattery());
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__DEFAULT), half.getEndModeId());

        showList();
        list.getChildAt(3).findViewById(R.id.button_edit).performClick();
        ScheduleBatteryEditActivity edit = open(ScheduleBatteryEditActivity.class, app.getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Half");
        saved(edit);
        assertEquals("Half", new ScheduleBatteryDao(db).selectAll().get(0).getName());
        delete(open(ScheduleBatteryEditActivity.class, ScheduleBatteryEditActivity.newInstance(context, half)));
        assertEquals(1, new ScheduleBatteryDao(db).selectAll().size());
    }

    @Test
    public void earlyMorningWindowIsComparedByTimeNotByDigits() {
        ScheduleTimeDao dao = new ScheduleTimeDao(db);
        ScheduleTimeEntity night = dao.selectAll().get(0);
        night.setStartTime(10 * 3600000L);
        night.setEndTime(12 * 3600000L);
        dao.update(night);

        // 01:00-09:00 ends before 10:00; 3600000 sorts after 32400000 as text.
        ScheduleTimeEditActivity create = open(ScheduleTimeEditActivity.class,
                ScheduleTimeEditActivity.newInstance(context, ScheduleUtil.createCustomTimeSchedule(context)));
        pickTime(create, R.id.view_start_time, 1);
        pickTime(create, R.id.view_end_time, 9);
        saved(create);
        assertEquals(2, dao.selectAll().size());
    }
}

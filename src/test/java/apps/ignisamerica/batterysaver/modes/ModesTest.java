package apps.ignisamerica.batterysaver.modes;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.ModeEditActivity;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;
import apps.ignisamerica.batterysaver.model.utils.ScheduleUtil;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.denyWriteSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Modes section (ModeFragment in a plain host activity, its detail dialog) and ModeEditActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class)
public class ModesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new BatterySQLiteHelper(context).getWritableDatabase();
    }

    private int stored(String name) {
        ModeEntity mode = ModeUtil.createCustomMode(context);
        mode.setName(name);
        return (int) new ModeDao(db).insert(mode);
    }

    private ListView modeList() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ModeFragment.newInstance()).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.list_mode);
        shadowOf(list).populateItems();
        return list;
    }

    private static View row(ListView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private ModeEditActivity edit(Intent intent) {
        ModeEditActivity activity = Robolectric.buildActivity(ModeEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void confirmDelete(ModeEditActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void applyPresetFromTheList() throws Exception {
        int night = stored("Night");
        BatteryPrefManager.putSelectedMode(pref.edit(), night).apply();
        DeviceSetting.setWifiEnabled(context, true);
        DeviceSetting.setBluetoothEnabled(context, true);
        DeviceSetting.setAsyncAutomaticallyEnabled(context, true);
        DeviceSetting.setHapticFeedbackEnabled(context, true);
        final List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter(ModeFragment.BROADCAST_APPLY_MODE));

        ListView list = modeList();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Night", ((TextView) row(list, 0, R.id.text_name)).getText().toString());
        assertEquals(context.getString(R.string.mode_title_deep_sleep), ((TextView) row(list, 1, R.id.text_name)).getText().toString());
        assertTrue(((CompoundButton) row(list, 0, R.id.radio_select)).isChecked());

        list.getChildAt(1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply).performClick();
        idle();

        ContentResolver cr = context.getContentResolver();
        assertEquals(25, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertFalse(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(0, Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals(Integer.valueOf(ModeUtil.MODE_ID__DEEP_SLEEP), BatteryPrefManager.getSelectedMode(pref));
        assertEquals(1, told.size());
        shadowOf(list).populateItems();
        assertFalse(((CompoundButton) row(list, 0, R.id.radio_select)).isChecked());
        assertTrue(((CompoundButton) row(list, 1, R.id.radio_select)).isChecked());
    }

    @Test
    public void createEditAndDeleteAMode() {
        ListView list = modeList();
        list.getRootView().findViewById(R.id.button_create_mode).performClick();
        ModeEditActivity create = edit(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(context.getString(R.string.title_create_mode__create), ((TextView) create.findViewById(R.id.toolbar_title_1)).getText().toString());
        ((EditText) create.findViewById(R.id.edit_title)).setText("Work");
        ((CompoundButton) create.findViewById(R.id.switch_wifi)).setChecked(false);
        create.findViewById(R.id.button_save).performClick();
        assertTrue(create.isFinishing());
        ModeEntity saved = new ModeDao(db).selectAll().get(0);
        assertEquals("Work", saved.getName());
        assertFalse(saved.isWifi());

        list = modeList();
        row(list, 0, R.id.button_edit).performClick();
        ModeEditActivity edit = edit(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Office");
        edit.findViewById(R.id.button_save).performClick();
        assertEquals("Office", new ModeDao(db).selectById(saved.getId()).getName());
        assertEquals(1, new ModeDao(db).selectAll().size());

        edit = edit(ModeEditActivity.newInstance(context, saved));
        confirmDelete(edit);
        assertTrue(edit.isFinishing());
        assertNull(new ModeDao(db).selectById(saved.getId()));
    }

    @Test
    public void deleteRefusedWhileAScheduleUsesTheMode() {
        int night = stored("Night");
        ScheduleTimeEntity schedule = ScheduleUtil.createCustomTimeSchedule(context);
        schedule.setEndModeId(night);
        new ScheduleTimeDao(db).insert(schedule);

        ModeEditActivity edit = edit(ModeEditActivity.newInstance(context, new ModeDao(db).selectById(night)));
        confirmDelete(edit);
        assertEquals(context.getString(R.string.error_registered_auto_apply), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Night", new ModeDao(db).selectById(night).getName());
    }

    @Test
    public void applyWithoutWriteSettingsPermissionOnlyAsksForIt() {
        denyWriteSettings();
        ListView list = modeList();
        list.getChildAt(0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply).performClick();
        idle();
        assertNull(BatteryPrefManager.getSelectedMode(pref));
        assertEquals(PermissionDialogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

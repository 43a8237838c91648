package apps.ignisamerica.batterysaver.optimize;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.AboutActivity;
import apps.ignisamerica.batterysaver.controller.activity.IgnisAppStoreActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainDrawerActivity;
import apps.ignisamerica.batterysaver.controller.activity.MainTabActivity;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.controller.activity.SettingActivity;
import apps.ignisamerica.batterysaver.controller.fragment.AppsFragment;
import apps.ignisamerica.batterysaver.controller.fragment.OptimizeFragment;
import apps.ignisamerica.batterysaver.model.database.BatteryLogDao;
import apps.ignisamerica.batterysaver.model.entity.BatteryLogEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.denyWriteSettings;
import static apps.ignisamerica.batterysaver.TestHost.memoryFree;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Optimize section, as the main screen (tab A) shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class},
        qualifiers = "w360dp-h2000dp")
public class OptimizeSectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();
    private AppCompatActivity activity;
    private ShadowActivity shadow;
    private View root;

    @Before
    public void setUp() {
        battery(40, 0, 300);
        memoryFree(4);
        app("com.example.alpha", 1001, 50);
        app("com.example.beta", 1002, 5000);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SQLiteDatabase db = new BatterySQLiteHelper(context).getWritableDatabase();
        log(db, 0, 8, 90);
        log(db, 0, 9, 85);
        log(db, -1, 10, 60);
        db.close();
    }

    private void start() {
        start(MainTabActivity.class);
    }

    private void start(Class<? extends AppCompatActivity> host) {
        activity = Robolectric.buildActivity(host).setup().get();
        shadow = shadowOf(activity);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptimizeFragment) root = f.getView();
        }
    }

    /** A battery log row at the given hour of today plus dayOffset, as BatteryLogService writes it. */
    private static void log(SQLiteDatabase db, int dayOffset, int hour, int level) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        BatteryLogEntity entity = new BatteryLogEntity();
        entity.setTime(time.getTimeInMillis());
        entity.setLevel(level);
        entity.setScale(100);
        entity.setPresent(true);
        entity.setHealth(BatteryManager.BATTERY_HEALTH_GOOD);
        entity.setPlugged(0);
        entity.setStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        entity.setVoltage(4200);
        entity.setTemperature(315);
        new BatteryLogDao(db).insert(entity);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private String nextAction() {
        Intent intent = shadow.getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void gaugesAndTimeLeftFollowBatteryAndMemory() {
        start();
        assertEquals("40", text(R.id.text_battery));
        assertEquals("75", text(R.id.text_memory));
        assertEquals("2", text(R.id.text_apps));
        assertEquals("4.1", text(R.id.text_voltage));
        int minutesLeft = Integer.parseInt(text(R.id.text_hour)) * 60 + Integer.parseInt(text(R.id.text_min));

        memoryFree(2);
        battery(80, 0, 300);
        idle();
        assertEquals("80", text(R.id.text_battery));
        assertEquals("50", text(R.id.text_memory));
        assertTrue(Integer.parseInt(text(R.id.text_hour)) * 60 + Integer.parseInt(text(R.id.text_min)) > minutesLeft);
    }

    @Test
    public void quickTogglesChangeTheDeviceSettings() {
        start();
        click(R.id.button_wifi);
        assertFalse(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        click(R.id.button_bluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(R.id.button_sync);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        click(R.id.button_vol);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        click(R.id.button_brightness);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        click(R.id.button_time);
        assertEquals(1800000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        click(R.id.button_rotate);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        click(R.id.button_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextAction());
        click(R.id.button_plane);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextAction());
        click(R.id.button_data);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextAction());
        assertEquals("30 min", text(R.id.text_time));
    }

    @Test
    public void withoutWriteSettingsPermissionTheTogglesAskForIt() {
        denyWriteSettings();
        start();
        for (int id : new int[]{R.id.button_brightness, R.id.button_time, R.id.button_rotate}) {
            click(id);
            assertEquals(PermissionDialogActivity.class.getName(), nextAction());
        }
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(600000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    private List<String> graph() {
        List<String> points = new ArrayList<>();
        for (Entry e : ((LineChart) root.findViewById(R.id.chart1)).getData().getDataSets().get(0).getYVals()) {
            points.add(e.getXIndex() + "=" + (int) e.getVal());
        }
        return points;
    }

    @Test
    public void graphShowsTheDaysLogAndMovesADayBackAndForth() {
        start();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("[8=90, 9=85]", graph().toString());
        assertFalse(root.findViewById(R.id.next).isEnabled());

        click(R.id.previous);
        assertEquals(day.format(yesterday.getTime()), text(R.id.text_date));
        assertEquals("[10=60]", graph().toString());
        assertTrue(root.findViewById(R.id.next).isEnabled());

        click(R.id.next);
        assertEquals(day.format(Calendar.getInstance().getTime()), text(R.id.text_date));
        assertEquals("[8=90, 9=85]", graph().toString());
    }

    @Test
    public void menusOpenTheirPagesAndCheckAllOpensApps() {
        start();
        shadow.clickMenuItem(R.id.action_promotion);
        assertEquals(IgnisAppStoreActivity.class.getName(), nextAction());

        String[] expected = {SettingActivity.class.getName(), Intent.ACTION_VIEW, IgnisAppStoreActivity.class.getName(),
                Intent.ACTION_SEND, AboutActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            shadow.clickMenuItem(R.id.action_menu);
            idle();
            DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
            ListView menu = (ListView) sheet.getDialog().findViewById(R.id.list_menu);
            menu.performItemClick(null, i, i);
            idle();
            Intent next = shadow.getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) next = next.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(expected[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        assertNull(shadow.getNextStartedActivity());

        click(R.id.text_check_all);
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /** Navigation B: the drawer holds the bottom menu's entries, and "check all" swaps in the Apps section. */
    @Test
    public void inTheDrawerHostCheckAllOpensApps() {
        navigation(BatteryPrefManager.ABTestNavigation.B);
        start(MainDrawerActivity.class);
        assertNull(shadow.getOptionsMenu().findItem(R.id.action_menu));
        click(R.id.text_check_all);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof AppsFragment);
    }
}

package apps.ignisamerica.batterysaver.optimize;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeAppsActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeFinishActivity;
import apps.ignisamerica.batterysaver.controller.activity.PermissionDialogActivity;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.denyWriteSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Optimize button -> OptimizeCleanActivity -> normal optimize -> finish screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class},
        qualifiers = "w360dp-h2000dp")
public class NormalOptimizeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private OptimizeCleanActivity activity;

    @Before
    public void setUp() {
        battery(50, 0, 300);
        app("com.example.idle", 0, 0);
    }

    /** Settings that each have a row to optimize: 100 % brightness, 10 min timeout, Wi-Fi, Bluetooth, sync on. */
    private void wastefulSettings(boolean wasteful) {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, wasteful ? 0 : 1);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, wasteful ? 600000 : 30000);
        wifi.setWifiEnabled(wasteful);
        if (wasteful) BluetoothAdapter.getDefaultAdapter().enable(); else BluetoothAdapter.getDefaultAdapter().disable();
        ContentResolver.setMasterSyncAutomatically(wasteful);
    }

    private void start() {
        activity = Robolectric.buildActivity(OptimizeCleanActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String extended() {
        return text(R.id.text_timeextended_hour) + "h " + text(R.id.text_timeextended_min) + "min";
    }

    @Test
    public void normalOptimizeAppliesCheckedSettingsStopsAppsAndOpensFinish() {
        wastefulSettings(true);
        app("com.example.alpha", 1001, 50);
        app("com.example.beta", 1002, 5000);
        app("com.example.kept", 1003, 50);
        SQLiteDatabase db = new BatterySQLiteHelper(context).getWritableDatabase();
        WhiteListEntity kept = new WhiteListEntity();
        kept.setPackageName("com.example.kept");
        new WhiteListDao(db).insert(kept);
        db.close();
        start();
        assertEquals("2", text(R.id.text_app_count));
        assertEquals("0h 10min", extended());

        int[] rows = {R.id.layout_brightness, R.id.layout_screenlock, R.id.layout_wifi, R.id.layout_bluetooth, R.id.layout_auto_sync};
        int[] minutes = {R.id.text_remain_brightness, R.id.text_remain_screenlock, R.id.text_remain_wifi, R.id.text_remain_bluetooth, R.id.text_remain_auto_sync};
        String[] saved = {"+0h 10min", "+0h 21min", "+0h 36min", "+0h 22min", "+0h 44min"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            idle();
            assertEquals(saved[i], text(minutes[i]));
        }
        // 2 + 8 minutes for the apps, 133 for the settings.
        assertEquals("2h 23min", extended());

        activity.findViewById(R.id.button_normal_optimize).performClick();
        idle();

        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(60000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertFalse(wifi.isWifiEnabled() || BluetoothAdapter.getDefaultAdapter().isEnabled() || ContentResolver.getMasterSyncAutomatically());
        assertTrue(ShadowProcess.wasKilled(1001) && ShadowProcess.wasKilled(1002) && !ShadowProcess.wasKilled(1003));
        assertTrue(BatteryPrefManager.isOptimizeAutoSync(BatteryPrefManager.getSharedPreferences(context)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(143, next.getIntExtra("key_extended_time", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensTheRunningAppsListWhoseStopStopsTheApp() {
        wastefulSettings(false);
        for (int i = 0; i < 18; i++) app("com.example.app" + i, 2000 + i, 50);
        start();
        View more = activity.findViewById(R.id.button_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeAppsActivity.class.getName(), open.getComponent().getClassName());
        OptimizeAppsActivity apps = Robolectric.buildActivity(OptimizeAppsActivity.class, open).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.list_running_apps_list);
        assertEquals(18, list.getAdapter().getCount());
        String first = ((PackageInfoEntity) list.getAdapter().getItem(0)).getPackageName();
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_app_detail).performClick();
        assertEquals(first, shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void nothingToOptimizeGoesStraightToFinish() {
        wastefulSettings(false);
        start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("key_extended_time", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWriteSettingsPermissionOptimizeAsksForIt() {
        wastefulSettings(true);
        denyWriteSettings();
        start();
        activity.findViewById(R.id.layout_wifi).performClick();
        activity.findViewById(R.id.button_normal_optimize).performClick();
        idle();
        assertEquals(PermissionDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(activity.isFinishing());
    }

    /** Minutes an app saves by its CPU ticks: below 100 -> 2, to 300 -> 4, to 2000 -> 6, above -> 8; power x1.5. */
    @Test
    public void appMinutesFollowCpuTicksAndPowerAddsHalf() {
        wastefulSettings(false);
        long[] ticks = {99, 100, 300, 301, 2000, 2001};
        for (int i = 0; i < ticks.length; i++) app("com.example.app" + i, 2000 + i, ticks[i]);
        start();
        assertEquals("0h 30min", extended());
        assertEquals("+0h 45min", text(R.id.text_balloon));
    }

    private void chooseOptionView(int which) {
        shadowOf(activity).clickMenuItem(R.id.action_option_view);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ListView list = ((MaterialDialog) dialog.getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    private String buttons() {
        return (activity.findViewById(R.id.button_normal_optimize).getVisibility() == View.VISIBLE ? "normal" : "")
                + (activity.findViewById(R.id.button_power_optimize).getVisibility() == View.VISIBLE ? "power" : "");
    }

    @Test
    public void optionViewChoiceSetsTheButtonsAndIsKept() {
        wastefulSettings(false);
        app("com.example.alpha", 1001, 5000);
        start();
        assertEquals("normalpower", buttons());
        chooseOptionView(1);
        assertEquals("power", buttons());
        assertEquals("0h 12min", extended());
        chooseOptionView(0);
        assertEquals("normal", buttons());
        assertEquals("0h 8min", extended());

        start();
        assertEquals("normal", buttons());
        chooseOptionView(2);
        assertEquals("normalpower", buttons());
    }
}

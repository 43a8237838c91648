package apps.ignisamerica.batterysaver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.api.ControlApi;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.MemoryManager;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: the app's own application with, before it starts, its launch API and plain HTTP (the
 * obbeza clients' fixed hosts) on a closed loopback port, an ANDROID_ID and navigation group A (tests of
 * group B set it). The singletons of LocalBroadcastManager and EventBus outlive an application: they are
 * dropped at both ends, so screens and services left by other tests get no local broadcasts or events of this one.
 * The device's /proc, which the app reads for running apps (android-processes) and their CPU ticks, is
 * served by the shadows {@link Processes} and {@link Proc} (tests that need it list them); {@link #app} fills both.
 */
public class TestHost extends BatteryApplication {
    @Override
    public void onCreate() {
        dropSingletons();
        ControlApi.URL_A = ControlApi.URL_B = "http://127.0.0.1:9/control.json";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BatteryPrefManager.putABTestNavigation(BatteryPrefManager.getSharedPreferences(this).edit(),
                BatteryPrefManager.ABTestNavigation.A).commit();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        dropSingletons();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void dropSingletons() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts the battery's sticky broadcast: level of 100, a plug type (0 = none), tenths of a degree Celsius, 4.1 V. */
    public static void battery(int level, int plugged, int tenthsCelsius) {
        int status = level == 100 ? BatteryManager.BATTERY_STATUS_FULL
                : plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING;
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
    }

    /** The app lacks the write-settings permission. */
    public static void denyWriteSettings() {
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** Free memory of one in the given parts of the total. */
    public static void memoryFree(int oneIn) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = MemoryManager.getTotalMemory() / oneIn;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** A device as the main screens read it: an ANDROID_ID, display settings, half the memory free, the battery (30 °C). */
    public static void device(int level, int plugged) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        for (String[] setting : new String[][]{{Settings.System.SCREEN_BRIGHTNESS_MODE, "0"}, {Settings.System.SCREEN_BRIGHTNESS, "128"},
                {Settings.System.SCREEN_OFF_TIMEOUT, "30000"}, {Settings.System.ACCELEROMETER_ROTATION, "1"}}) {
            Settings.System.putString(context().getContentResolver(), setting[0], setting[1]);
        }
        memoryFree(2);
        battery(level, plugged, 300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void navigation(BatteryPrefManager.ABTestNavigation group) {
        BatteryPrefManager.putABTestNavigation(BatteryPrefManager.getSharedPreferences(context()).edit(), group).commit();
    }

    /** Installs a launcher app named after its package's last part; with a pid above 0 it runs with the given CPU ticks. */
    public static void app(String packageName, int pid, long ticks) {
        app(packageName, pid, ticks, false, 0);
    }

    /** The same, a system app or not, with an APK of the given size. */
    public static void app(String packageName, int pid, long ticks, boolean system, long size) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        try {
            File apk = File.createTempFile(packageName, ".apk");
            apk.deleteOnExit();
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(size);
            }
            info.sourceDir = info.publicSourceDir = apk.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info;
        for (String launcherOf : new String[]{null, packageName}) {
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(launcherOf), resolve);
        }
        if (pid > 0) {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
            processes.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
            shadowOf(am).setProcesses(processes);
            Proc.TICKS.put(pid, ticks);
        }
    }

    /** The next started service of the given class, skipping the others started before it. */
    public static Intent started(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The armed alarm that starts the given service, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Lets the given time pass drawing frames, as a screen does: scrollers (pager, drawer) move on
     * draw. Robolectric runs view animations off the draw, so their removed views would stay drawn.
     */
    public static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int time = 0; time < millis; time += 50) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        clearDisappearingChildren(root);
    }

    private static void clearDisappearingChildren(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearDisappearingChildren(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** /proc/&lt;pid&gt; of the processes ShadowActivityManager runs (android-processes reads them). */
    @Implements(AndroidProcesses.class)
    public static class Processes {
        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            List<AndroidAppProcess> list = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                Parcel parcel = Parcel.obtain();
                parcel.writeString(info.processName);
                parcel.writeInt(info.pid);
                parcel.writeByte((byte) 0);
                parcel.writeInt(info.uid);
                parcel.setDataPosition(0);
                list.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
            return list;
        }
    }

    /** /proc/&lt;pid&gt;/stat with the CPU ticks (utime) given per pid. */
    @Implements(BatteryCalc.class)
    public static class Proc {
        public static final Map<Integer, Long> TICKS = new HashMap<>();

        @Implementation
        protected static String loadCpuStacFile(int pid, int uid) {
            Long ticks = TICKS.get(pid);
            return ticks == null ? null : pid + " (app) S 1 1 1 0 -1 0 0 0 0 0 " + ticks + " 0 0 0";
        }

        @Resetter
        public static void reset() {
            TICKS.clear();
        }
    }
}

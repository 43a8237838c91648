package apps.ignisamerica.batterysaver.start;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import apps.ignisamerica.batterysaver.model.api.ControlApi;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.MemoryManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's own BatteryApplication (the manifest's, not replaced): what a
 * device has (ANDROID_ID, display settings, free memory, the battery's sticky broadcast, installed
 * apps, frames drawn) and, before Robolectric creates the application, the launch API on a closed loopback port.
 */
public abstract class StartHost {

    /** Also routes plain HTTP (the obbeza clients' fixed hosts) to that closed port. */
    @BeforeClass
    public static void launchApiOnClosedPort() {
        ControlApi.URL_A = ControlApi.URL_B = "http://127.0.0.1:9/control.json";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @AfterClass
    public static void noHttpRoute() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void device(Context context, int level, int plugged) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        for (String[] setting : new String[][]{{Settings.System.SCREEN_BRIGHTNESS_MODE, "0"}, {Settings.System.SCREEN_BRIGHTNESS, "128"},
                {Settings.System.SCREEN_OFF_TIMEOUT, "30000"}, {Settings.System.ACCELEROMETER_ROTATION, "1"}}) {
            Settings.System.putString(context.getContentResolver(), setting[0], setting[1]);
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = memory.totalMem = MemoryManager.getTotalMemory() / 2;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4105));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void navigation(Context context, BatteryPrefManager.ABTestNavigation group) {
        BatteryPrefManager.putABTestNavigation(BatteryPrefManager.getSharedPreferences(context).edit(), group).commit();
    }

    /** Installs a launcher app whose APK has the given size. */
    public static void installApp(Context context, String packageName, String label, boolean system, long size) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        info.sourceDir = info.publicSourceDir = apk.getPath();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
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
}

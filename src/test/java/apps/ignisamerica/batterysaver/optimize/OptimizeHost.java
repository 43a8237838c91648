package apps.ignisamerica.batterysaver.optimize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.provider.Settings;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.api.ControlApi;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the optimize jobs: the real application, its launch API and plain HTTP pointed at a
 * closed loopback port, an ANDROID_ID given and navigation group A drawn (tests of group B set it). The device's
 * /proc, which the app reads for running apps (android-processes) and their CPU ticks, is served
 * from ShadowActivityManager's processes and {@link Proc#TICKS}; {@link #app} fills both.
 */
public class OptimizeHost extends BatteryApplication {
    @Override
    public void onCreate() {
        ControlApi.URL_A = ControlApi.URL_B = "http://127.0.0.1:9/control.json";
        // The obbeza clients' fixed hosts are reached through the same closed port.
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
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Installs a launcher app and, with a pid above 0, runs it with the given CPU ticks. */
    public static void app(String packageName, int pid, long ticks) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.sourceDir = info.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        info.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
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
        if (pid > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
            processes.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
            shadowOf(am).setProcesses(processes);
            Proc.TICKS.put(pid, ticks);
        }
    }

    /** /proc/&lt;pid&gt; of the processes ShadowActivityManager runs (android-processes reads them). */
    @Implements(AndroidProcesses.class)
    public static class Processes {
        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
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

/*
 * Builds and reshapes the list of launchable apps shown to the user. loadAllPackage is the source:
 * it gathers each launcher entry except this app's own. It attaches the pid and tick count of a
 * running process with the same package name, then derives each entry's share of all ticks. The
 * filter methods copy matching entries into a new list, and filterWhiteListApps reads the excluded
 * package names from the database on every call. The sort methods reorder the given list in place
 * and return that same list, so they can be chained after a filter.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @class PackageInfoUtil
 *
 * @brief PackageInfo 관련 유틸
 */
public class PackageInfoUtil {

    /**
     * Entries come in the order PackageManager returns them, one per launcher activity, so a
     * package with more than one launcher activity appears more than once.
     */
    public static ArrayList<PackageInfoEntity> loadAllPackage(Context context) {
        ArrayList<PackageInfoEntity> packageInfoList = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities answering ACTION_MAIN with CATEGORY_LAUNCHER are returned, so apps
        // without a launcher icon never reach the list.
        List<ResolveInfo> appInfoList = packageManager.queryIntentActivities(intent, 0);

        // Taken once before the loop so every entry is matched against the same snapshot of
        // running processes.
        List<AndroidAppProcess> runningAppList = AndroidProcesses.getRunningAppProcesses();

        long allCpuTime = 0;
        for (ResolveInfo resolve : appInfoList) {
            try {
                // If the package can no longer be found by this lookup, NameNotFoundException is
                // caught below and only that entry is skipped.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(resolve.activityInfo.packageName, 0);
                if (!applicationInfo.packageName.equals(context.getPackageName())) {
                    PackageInfoEntity packageInfo = new PackageInfoEntity();
                    packageInfo.setApplicationInfo(applicationInfo);
                    packageInfo.setPackageName(applicationInfo.packageName);
                    packageInfo.setName(String.valueOf(applicationInfo.loadLabel(packageManager)));
                    // Size is the byte length of the APK file at publicSourceDir.
                    packageInfo.setSize(new File(applicationInfo.publicSourceDir).length());
                    // FLAG_SYSTEM is the lowest bit, so the masked value is exactly 1 for system
                    // apps and 0 otherwise.
                    packageInfo.setIsSystemApp((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
                    // Stops at the first process with this package name; an app with no matching
                    // process is left without a pid set here.
                    for (AndroidAppProcess appProcess : runningAppList) {
                        if (appProcess.getPackageName().equals(applicationInfo.packageName)) {
                            packageInfo.setProcessId(appProcess.pid);
                            packageInfo.setCpuTime(BatteryCalc.getTick(appProcess.pid, 0));
                            // The total is only complete after the loop, which is why percentages
                            // are set in a second pass.
                            allCpuTime += packageInfo.getCpuTime();
                            break;
                        }
                    }
                    packageInfoList.add(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        //CPU사용률 계산
        for (PackageInfoEntity packageInfo : packageInfoList) {
            // Share of the summed ticks, e.g. 30 of 120 ticks gives 25.0; 0 when no app ran.
            packageInfo.setCpuPercent(allCpuTime == 0 ? 0f : ((float) packageInfo.getCpuTime() / allCpuTime) * 100.0f);
        }

        return packageInfoList;
    }

    /**
     * Keeps entries whose system flag is false, in input order, and leaves the input list
     * unchanged.
     */
    public static ArrayList<PackageInfoEntity> filterOnlyUserApps(List<PackageInfoEntity> allPackageInfoList) {
        ArrayList<PackageInfoEntity> packageInfoList = new ArrayList<>();
        for (PackageInfoEntity packageInfo : allPackageInfoList) {
            if (!packageInfo.isSystemApp()) {
                packageInfoList.add(packageInfo);
            }
        }
        return packageInfoList;
    }

    /**
     * An entry counts as running when loadAllPackage assigned it a pid, that is, a process with
     * its package name was in the snapshot.
     */
    public static ArrayList<PackageInfoEntity> filterOnlyRunningApps(List<PackageInfoEntity> allPackageInfoList) {
        ArrayList<PackageInfoEntity> packageInfoList = new ArrayList<>();
        for (PackageInfoEntity packageInfo : allPackageInfoList) {
            if (packageInfo.getProcessId() != null) {
                packageInfoList.add(packageInfo);
            }
        }
        return packageInfoList;
    }

    /***
     * WhiteList로 지정한 앱은 리스트 출력하지 않기 위해 해당 앱을 앱 리스트에서 필터링한다.
     * @param allPackageInfoList
     * @return 앱 리스트
     */
    public static ArrayList<PackageInfoEntity> filterWhiteListApps(Context context, ArrayList<PackageInfoEntity> allPackageInfoList) {
        ArrayList<PackageInfoEntity> packageInfoList = new ArrayList<>();
        // Read fresh on each call; matching is by exact package name, so an empty whitelist yields
        // a copy holding every entry.
        List<WhiteListEntity> whiteListApps = getWhiteList(context);

        for (PackageInfoEntity runningApp : allPackageInfoList) {
            boolean containWhiteList = false;
            for (WhiteListEntity whiteListApp : whiteListApps) {
                if (runningApp.getPackageName().equals(whiteListApp.getPackageName())) {
                    containWhiteList = true;
                    break;
                }
            }
            if (!containWhiteList) {
                packageInfoList.add(runningApp);
            }
        }

        return packageInfoList;
    }

    private static List<WhiteListEntity> getWhiteList(Context context) {
        List<WhiteListEntity> whiteListApps;
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper helper = new BatterySQLiteHelper(context);
            db = helper.getReadableDatabase();
            WhiteListDao whiteListDao = new WhiteListDao(db);
            whiteListApps = whiteListDao.selectAll();
        } finally {
            // Closed in finally so the database is released even when selectAll throws; that
            // exception still reaches the caller.
            if (db != null) db.close();
        }

        return whiteListApps;
    }

    public static ArrayList<PackageInfoEntity> sortCpuRate(ArrayList<PackageInfoEntity> packageInfoList) {
        Collections.sort(packageInfoList, new Comparator<PackageInfoEntity>() {
            @Override
            public int compare(PackageInfoEntity lhs, PackageInfoEntity rhs) {
                // Higher tick counts come first, e.g. 50 before 20; equal ticks, such as two apps
                // with zero, fall back to label order.
                if (lhs.getCpuTime() < rhs.getCpuTime()) return 1;
                else if (lhs.getCpuTime() > rhs.getCpuTime()) return -1;
                else return lhs.getName().compareTo(rhs.getName());
            }
        });
        return packageInfoList;
    }

    public static ArrayList<PackageInfoEntity> sortName(ArrayList<PackageInfoEntity> packageInfoList) {
        Collections.sort(packageInfoList, new Comparator<PackageInfoEntity>() {
            @Override
            public int compare(PackageInfoEntity lhs, PackageInfoEntity rhs) {
                // String.compareTo orders by UTF-16 code units, so this is case-sensitive and
                // uppercase labels sort before lowercase ones.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return packageInfoList;
    }

    public static ArrayList<PackageInfoEntity> sortSize(ArrayList<PackageInfoEntity> packageInfoList) {
        Collections.sort(packageInfoList, new Comparator<PackageInfoEntity>() {
            @Override
            public int compare(PackageInfoEntity lhs, PackageInfoEntity rhs) {
                // Largest APK first; equal sizes are ordered by label as in sortCpuRate.
                if (lhs.getSize() < rhs.getSize()) return 1;
                else if (lhs.getSize() > rhs.getSize()) return -1;
                else return lhs.getName().compareTo(rhs.getName());
            }
        });
        return packageInfoList;
    }
}

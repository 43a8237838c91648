package apps.ignisamerica.batterysaver.model.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Total and free memory of the device, both in bytes.
 */
public class MemoryManager {

    private static final String MEMINFO_PATH = "/proc/meminfo";//NON-NLS

    /**
     * MemTotal of /proc/meminfo in bytes, or 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MEMINFO_PATH));
            String line;
            while ((line = reader.readLine()) != null) {
                // e.g. "MemTotal:        3809036 kB"
                if (line.startsWith("MemTotal:")) {//NON-NLS
                    String[] parts = line.trim().split("\\s+");
                    return Long.parseLong(parts[1]) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Memory available to apps, in bytes.
     */
    public static long getFreeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}

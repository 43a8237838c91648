package apps.ignisamerica.batterysaver.model.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import apps.ignisamerica.batterysaver.controller.service.BatteryLogService;

import java.util.Calendar;

/**
 * Schedules the battery log service to run once at the start of the next hour.
 */
public class BatteryLogAlermUtils {

	@SuppressLint("NewApi")
	public static void setAlerm(Context context) {
		// 毎正時にログをとる
		Calendar calendar = Calendar.getInstance();
		// Adds an hour and then zeroes the minutes, so 10:37 becomes 11:00; at exactly 10:00:00 it
		// also goes to 11:00.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Exact and idle-allowed alarms are used where the API level offers them so the hourly log
		// is not delayed or batched.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
			alarm.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
		else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
			alarm.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
		else
			alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
	}

	public static void cancelAlerm(Context context) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(getPendingIntent(context));
	}

	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = BatteryLogService.newInstance(context);
		// The request code is different from the check alarm's, so the two alarms never replace
		// each other.
		return PendingIntent.getService(context, 33226, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

}

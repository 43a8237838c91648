package apps.ignisamerica.batterysaver.model.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;

import java.util.Calendar;

/** バッテリー変化を監視するカスタムアラーム **/
public class BatteryCheckAlermUtils {

	/** カスタムアラーム設定 ***/
	@SuppressLint("NewApi")
	public static void setAlerm(Context context) {
		// Runs the battery check once, 5 minutes from now; the service has to set the alarm again
		// to keep checking.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 5);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API 23 this also fires in Doze, and from API 19 exact timing is needed because
		// plain set may be batched. RTC does not wake the device.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
			alarm.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
		else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
			alarm.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
		else
			alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), getPendingIntent(context));
	}

	/** カスタムアラームキャンセル ***/
	public static void cancelAlerm(Context context) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(getPendingIntent(context));
	}

	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = BatteryCheckService.newInstance(context);
		// The fixed request code and an identical intent let cancelAlerm find this alarm;
		// FLAG_CANCEL_CURRENT replaces any earlier one.
		return PendingIntent.getService(context, 92837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}

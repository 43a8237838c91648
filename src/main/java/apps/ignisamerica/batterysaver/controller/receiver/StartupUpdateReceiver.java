/*
 * Runs on each broadcast it is given. It first registers the battery-log and running-app-check
 * alarm tasks unconditionally, then starts each feature whose preference is on. The features are
 * the home-screen widget update service (only if widgets are placed), the remaining-time and
 * function notification widget services, the introductory notification, and the charging
 * screen-saver service. Each check is independent, so any combination may start, and every flag is
 * read from the same SharedPreferences fetched at the start.
 */
package apps.ignisamerica.batterysaver.controller.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import apps.ignisamerica.batterysaver.controller.notification.FirstViewNotification;
import apps.ignisamerica.batterysaver.controller.service.BatteryAppWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.controller.widget.BatteryAppWidget;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCheckAlermUtils;
import apps.ignisamerica.batterysaver.model.utils.BatteryLogAlermUtils;

/**
 * 端末起動・更新用BroadcastReceiver
 *
 */
public class StartupUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// A single preferences instance serves every check below. Both alarm registrations that
		// follow run before any preference check.
		SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);

		// バッテリー情報ログ取得タスクの登録
		BatteryLogAlermUtils.setAlerm(context);
		
		// 実行中アプリチェックのタスクの登録
		BatteryCheckAlermUtils.setAlerm(context);

		// ウィジェット更新
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, BatteryAppWidget.class);
		int[] appWidgetsIds = appWidgetManager.getAppWidgetIds(componentName);
		// An empty id array means no BatteryAppWidget is placed, so the update service is not
		// started.
		if (0 < appWidgetsIds.length) {
			Intent batteryAppWidgetService = BatteryAppWidgetService.newInstance(context);
			context.startService(batteryAppWidgetService);
		}

		// 残り時間通知ウィジェット表示
		if(BatteryPrefManager.isShowNotificationRemainWidget(pref)) {
			Intent notificationRemainWidgetServiceIntent = NotificationRemainWidgetService.newInstance(context);
    		context.startService(notificationRemainWidgetServiceIntent);
		}

		// バー機能通知ウィジェット表示
		if(BatteryPrefManager.isShowNotificationFunctionWidget(pref)) {
			Intent notificationFunctionWidgetServiceIntent = NotificationFunctionWidgetService.newInstance(context);
			context.startService(notificationFunctionWidgetServiceIntent);
		}

		// 通知による機能紹介表示
		if(BatteryPrefManager.isShowNotificationFirstView(pref)) {
			// show() posts under a fixed id, so repeated broadcasts replace the introductory
			// notification instead of stacking copies.
			FirstViewNotification firstviewNotification = new FirstViewNotification(context);
			firstviewNotification.show();
		}

		// 充電中スクリーンセイバー監視サービス起動
		if(BatteryPrefManager.isEnableScreenSaver(pref)) {
			// The screen-saver monitoring service is started only when its preference is enabled.
			Intent screenSaverIntent = ScreenSaverService.newInstance(context);
    		context.startService(screenSaverIntent);
		}
	}
}

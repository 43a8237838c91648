/*
 * Builds one ongoing status-bar notification with a custom layout that offers OFF and ON choices,
 * each opening NotificationWidgetSettingActivity with the matching Toggle value. The notification
 * is built once in the constructor and kept, so its texts reflect whatever locale was in effect
 * then, and a locale change needs a new instance. show() posts that stored notification and
 * dismiss() cancels it, both under the fixed id 47570, so the two must keep using the same id.
 */
package apps.ignisamerica.batterysaver.controller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.NotificationWidgetSettingActivity;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;

/**
 * 通知バによる機能紹介表示
 */
public class FirstViewNotification {

	private Context context;
	/**
	 * Built once by the constructor and reused by every show() call.
	 */
	private Notification notification;

	public FirstViewNotification(Context context) {
		this.context = context;
		this.notification = createNotification();
	}
	
	private Notification createNotification() {
		// Runs before any getString call below, so every text in the layout is read after the
		// locale is loaded.
		LocaleManager.loadLocale(context); // LocaleManagerより再度読み込み

		// RemoteViewsインスタンスを作成する
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_first_view);
		contentView.setTextViewText(R.id.text_message,context.getString(R.string.enable_useful_notification_widget));

		/** OFFのボタン処理 **/
		// 通知ウィジェット表示停止Intent
		Intent offIntent = NotificationWidgetSettingActivity.newInstance(context, NotificationWidgetSettingActivity.Toggle.OFF);
		// CLEAR_TOP lets an existing NotificationWidgetSettingActivity on the task receive the
		// intent instead of stacking another copy above it.
		offIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 同じActivityが既に存在する場合はAciivityインスタンス生成しない

		// 通知ウィジェット表示停止PendingIntent
		PendingIntent thisPendingIntentOff = PendingIntent.getActivity(context, 3001, offIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The OFF PendingIntent uses request code 3001 and the ON one uses 3002. Both intents
		// target the same activity and differ only in extras, which PendingIntent matching
		// ignores, so a shared code would let FLAG_CANCEL_CURRENT replace one button's intent with
		// the other's.
		contentView.setTextViewText(R.id.text_off, context.getString(R.string.enable_useful_notification_widget_off));// テキスト「OFF」
		contentView.setOnClickPendingIntent(R.id.text_off, thisPendingIntentOff); // OFFをクリック時のPendingIntentをセットする

		/** ONのボタン処理 **/
		// 通知ウィジェット表示開始Intent
		Intent onIntent = NotificationWidgetSettingActivity.newInstance(context, NotificationWidgetSettingActivity.Toggle.ON);
		onIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 同じActivityが既に存在する場合はAciivityインスタンス生成しない

		// 通知ウィジェット表示開始PendingIntent
		PendingIntent thisPendingIntentOn = PendingIntent.getActivity(context, 3002, onIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		contentView.setTextViewText(R.id.text_on, context.getString(R.string.enable_useful_notification_widget_on));  // テキスト「ON」
		contentView.setOnClickPendingIntent(R.id.text_on, thisPendingIntentOn); // ONをクリック時のPendingIntentをセットする

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(contentView);
		builder.setSmallIcon(R.drawable.icon_notificationwidgetonoff_statusbar);
		// Ongoing means the user cannot swipe it away, so it stays until dismiss() cancels id
		// 47570.
		builder.setOngoing(true);
		return builder.build();
	}
	
	/**
	 * 通知バー表示
	 */
	public void show() {
    	// ステータスバーに通知を表示させる
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the shown notification rather than adding a
		// second one.
		notificationManager.notify(47570, notification);
	}

	/**
	 * 通知バー非表示
	 */
	public void dismiss() {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(47570);
	}
}

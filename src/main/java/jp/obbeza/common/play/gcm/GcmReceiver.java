package jp.obbeza.common.play.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCM受信クラス<br>
 * <br>
 * [使い方] <br>
 * 1. AndroidManifest.xmlにGcmReceiverクラスをBroadcastReceiver登録する。<br>
 * 2. GcmReceiverを継承し、getServiceIntent()を実装する。<br>
 * <br>
 * AndroidManifest.xml<br>
 * <pre>
 * &lt;receiver android:name="jp.obbeza.common.play.gcm.GcmReceiver"&gt;
 *     &lt;intent-filter&gt;
 *         &lt;action android:name="com.google.android.c2dm.intent.RECEIVE" /&gt;
 *         &lt;category android:name="パッケージ名" /&gt;
 *     &lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 * 
 */
public abstract class GcmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// startWakefulService holds a wake lock until the started service releases it, so the
		// service must call completeWakefulIntent when it is done.
		startWakefulService(context, getServiceIntent(context, intent));
		// RESULT_OK tells the ordered broadcast that this receiver handled the message.
		setResultCode(Activity.RESULT_OK);
	}
	
	/**
	 * 受信後に起動するServiceのIntentを取得する.
	 *  
	 * @param context
	 * @param intent onReceive()で渡された値
	 * @return 起動するServiceのIntent
	 */
	protected abstract Intent getServiceIntent(Context context, Intent intent);
}

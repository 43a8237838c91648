/*
 * Obtains a GCM registration ID once and hands it to a subclass-defined backend sender. register()
 * checks that Google Play services are available and that no ID is stored yet, then works on a
 * background task. There it registers with GCM, calls sendRegistrationIdToBackend, and only then
 * stores the ID through GcmSettings. getRegistrationId reads the stored value.
 */
package jp.obbeza.common.play.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.obbeza.common.util.ParallelsAsyncTask;

public abstract class GcmRegistrar {
	/**
	 * Created lazily on the background thread and reused by later registrations from this
	 * instance.
	 */
	private GoogleCloudMessaging gcm;
	
	public GcmRegistrar() {
	}

	/**
	 * GooglePlayから送信IDを取得し、RegistrationIDを取得する.<br>
	 * <br>
	 * 保存済みのRegistrationIDが無い場合のみ取得する.
	 *
	 * @param context	コンテキスト
	 * @param sendId	GCM送信ID
	 */
	public void register(Context context, String sendId) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// When Play services are unavailable, nothing happens and no error is reported.
		if ( resultCode == ConnectionResult.SUCCESS ) {
			GcmSettings settings = new GcmSettings();
			String registrationId = settings.getRegistrationId(context);
			// A stored ID skips registration, so repeated calls do not register again.
			if ( registrationId.isEmpty() ) {
				registerInBackground(context, sendId);
			}
		}
	}
	
	public String getRegistrationId(Context context) {
		GcmSettings settings = new GcmSettings();
		return settings.getRegistrationId(context);
	}
	
	/**
	 * Registration ID をバックエンドサーバーに送信します。
	 *
	 * バックエンドサーバーがGCMを使用して Registration ID に対しメッセージをプッシュ
	 * する必要がある場合には、このメソッドを実装します。
	 * @param registration_id
	 * @throws Exception 
	 */
	protected abstract void sendRegistrationIdToBackend(String registration_id) throws Exception;

	/**
	 * Registration IDを非同期で取得し、バックエンドサーバーに送信して保存します。
	 * <br>
	 * 通信を伴うため、メインスレッドではなく別スレッドで実行します。
	 * @param context アプリコンテキスト。
	 * @param sendId 送信者 ID として使用する Google API プロジェクト番号。
	 */
	private void registerInBackground(final Context context,final String sendId) {
		new ParallelsAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					if ( gcm == null ) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					// The ID is stored only after the backend call returns. If
					// sendRegistrationIdToBackend throws, nothing is stored, and the next
					// register() tries again.
					final String registration_id = gcm.register(sendId);
					sendRegistrationIdToBackend(registration_id);

					// レジストレーション IDを保存しておきます。
					final GcmSettings setting = new GcmSettings();
					setting.storeRegistrationId(context, registration_id);
				} catch (final IOException exceptionCap) {
					exceptionCap.printStackTrace();
				} catch (final Exception exceptionCap) {
					exceptionCap.printStackTrace();
				}
				return null;
			}
		}.execute(null, null, null);
	}
}

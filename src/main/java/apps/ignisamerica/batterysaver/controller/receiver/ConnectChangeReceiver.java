/*
 * Reacts to power connected and disconnected broadcasts by reading the current sticky battery
 * state, then showing a custom toast and playing a short sound, each gated by its own preference.
 * On connect the toast shows the estimated time to full charge. On disconnect it shows the
 * remaining battery time plus an estimate, in minutes, of the time gained by stopping running apps
 * and applying the optimizations enabled in preferences. The SoundPool is created per receiver
 * instance, and the sound sample is loaded lazily on first playback, with its id cached for later
 * calls. Each toast also sends a screen-tracking event.
 */
package apps.ignisamerica.batterysaver.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.LocaleManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.BatteryCalc;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;

/**
 * 充電接続変更のBroadcastReceiver
 **/
public class ConnectChangeReceiver extends BroadcastReceiver {

	private SoundPool soundPool;
	/**
	 * Stays null until the first playback; after that it holds the loaded sample id and is reused.
	 */
	private Integer plugInOutSoundId;

	public ConnectChangeReceiver() {
		super();
		soundPool = initSoundPool();
		plugInOutSoundId = null;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		// A null receiver makes registerReceiver only return the latest sticky
		// ACTION_BATTERY_CHANGED intent without registering anything. That intent can be null,
		// which skips all work.
		try {
			// 現在のバッテリー情報取得
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			if (batteryIntent != null) {
				// A missing extra defaults to AC power, so the charge estimate assumes AC.
				int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC); // 電器接続の状態
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				// Float division then truncation, e.g. level 45 with scale 50 gives 90, and level
				// 1 with scale 3 gives 33.
				int percent = (int) ((level / (float) scale) * 100f);

				// Only these two actions are handled; any other action leaves the toast and sound
				// untouched.
				if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                    if (isShowPluginOut(context)) {
                        showPlugInToast(context, plugged, percent);
                    }
                    if (isEnableSound(context )) {
						playPlugInOutSound(context);
                    }

                } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    if (isShowPluginOut(context)) {
                        // The disconnect path passes raw level and scale instead of percent,
                        // because getBatteryRemainTime takes both.
                        showPlugOutToast(context, level, scale);
                    }
                    if (isEnableSound(context )) {
						playPlugInOutSound(context);
                    }
                }
			}

		} catch(ReceiverCallNotAllowedException e) {
			// レシーバー登録が許可されない場合は何もしない
		}
	}

    /**
     * The preference is read fresh on every broadcast, so a setting change applies to the next
     * plug event.
     */
    public boolean isShowPluginOut(Context context) {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
        return BatteryPrefManager.isShowPlugInOutNotification(pref);
    }

	public boolean isEnableSound(Context context ) {
		SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
		return BatteryPrefManager.isEnableSound(pref );
	}

	private void showPlugInToast(Context context, int plugged, int percent ) {

        View view = getPluginView(context, plugged, percent);

		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

		// 画面トラッキング送信処理
		TrackManager trackManager = new TrackManager(context, BatteryApplication.getInstance(context).getAwsTracker());
		// A separate screen name tells plug-in events apart from plug-out events.
		trackManager.trackScreen("Toaster_PlugInNotification");
	}

	private View getPluginView(Context context, int plugged, int percent) {
		
		LocaleManager.loadLocale(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent because the view is handed straight to a Toast.
		View rootView = inflater.inflate(R.layout.view_toast_plug_in, null);
		
		// Element 0 fills the hour field and element 1 the minute field.
		Integer[] remainTime = BatteryCalc.getChargeRemainTime(plugged, percent);
		
		// 充電完了までの時間表示
		TextView estimateHourTextView = (TextView) rootView.findViewById(R.id.text_estimate_hour);
		estimateHourTextView.setText(String.valueOf(remainTime[0]));

		TextView estimateMinTextView = (TextView) rootView.findViewById(R.id.text_estimate_min);
		estimateMinTextView.setText(String.valueOf(remainTime[1]));

		return rootView;
	}

	private void showPlugOutToast(Context context, int level, int scale ) {

        View view = getPlugOutView(context, level, scale);

		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

		// 画面トラッキング送信処理
		TrackManager trackManager = new TrackManager(context, BatteryApplication.getInstance(context).getAwsTracker());
		trackManager.trackScreen("Toaster_PlugOutNotification");
	}

	private View getPlugOutView(Context context, int level, int scale ) {

		LocaleManager.loadLocale(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.view_toast_plug_out, null);

		// バッテリーの残り時間表示
		Integer[] leftTime = BatteryCalc.getBatteryRemainTime(context, level, scale, BatteryCalc.BATTERY_INFO_ID_BOOT_REMAIN);

		// leftTime uses the same layout as the charge estimate: element 0 holds hours and element
		// 1 holds minutes.
		TextView timeLeftHourTextView = (TextView) rootView.findViewById(R.id.text_timeleft_hour);
		timeLeftHourTextView.setText(String.valueOf((leftTime[0])));

		TextView timeLeftMinTextView = (TextView) rootView.findViewById(R.id.text_timeleft_min);
		timeLeftMinTextView.setText(String.valueOf((leftTime[1])));

		// プラス予想時間
		int afterTime = calcAfterRemaint(context);

		// afterTime is in minutes, e.g. 135 shows as 2 hours and 15 minutes.
		TextView timeExtendedHourTextView = (TextView) rootView.findViewById(R.id.text_estimate_hour);
		timeExtendedHourTextView.setText(String.valueOf((afterTime / 60)));

		TextView timeExtendedMinTextView = (TextView) rootView.findViewById(R.id.text_estimate_min);
		timeExtendedMinTextView.setText(String.valueOf((afterTime % 60)));

		return rootView;
	}

	/**
	 * 停止後のプラス予想時間計算
	 */
	private int calcAfterRemaint(Context context) {

		// Running total in minutes, made of per-app stop estimates plus the settings-based extra.
		int nAfterTime = 0; // プラス残り時間

        // 実行中アプリ停止時間
        ArrayList<PackageInfoEntity> packageInfoList = getRunningApps(context);
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);

		// App savings count only when more than TASK_KILL_INTERVAL milliseconds have passed since
		// the stored optimize time; otherwise the app part stays 0.
		long beforeOptimizeTime = BatteryPrefManager.getOptimizeTime(pref);
		if (DefBattery.TASK_KILL_INTERVAL < (System.currentTimeMillis() - beforeOptimizeTime)) {
			// Each running app adds its CPU-time bucket, e.g. three apps with CPU times 50, 250
			// and 5000 add 2 + 4 + 16 = 22.
			for (PackageInfoEntity app : packageInfoList) {
				nAfterTime += getAppStopRemaingTime(app.getCpuTime());
			}
		}

		// 画面の輝度(10 or 50を許容範囲にする)
		ModeEntity.Brightness brightnessType = Utils.getBrightnessType(DeviceSetting.getBrightnessAutoEnabled(context),
				DeviceSetting.getBrightnessPersent(context));

		ModeEntity.Brightness targetBrightnessType = null;
		// A brightness target of AUTO is set only when the current level is none of 10%, 50% or
		// AUTO and brightness optimization is on; in every other case the target stays null.
		if((brightnessType != ModeEntity.Brightness.PERCENT_10 && brightnessType != ModeEntity.Brightness.PERCENT_50 && brightnessType != ModeEntity.Brightness.AUTO) &&
				BatteryPrefManager.isOptimizeBrightness(pref)) {
			targetBrightnessType = ModeEntity.Brightness.AUTO;
		} else {
			targetBrightnessType = null;
		}

		// 画面のタイムアウト(1分以上で分析対象とする)
		Boolean isTargetScreenTimeOutEnabled = 1000 * 60 < DeviceSetting.getScreenTimeout(context) ? true : false;

		// Wifi検知
		Boolean isWifiEnabled = DeviceSetting.getWifiEnabled(context) ? true : false;

		// Each target below is either a concrete value to compare against or null. Wi-Fi gets
		// false only when it is currently on and its optimization preference is set.
		Boolean isTargetWifiEnabled = null;
		if (isWifiEnabled && BatteryPrefManager.isOptimizeWifi(pref)) {
			isTargetWifiEnabled = false; // Wifi停止
		} else {
			isTargetWifiEnabled = null;
		}

		ModeEntity.ScreenLock targetScreenLockType = null;

		// The timeout must be strictly over 60000 ms, so a timeout of exactly one minute gives no
		// screen-lock target.
		if (isTargetScreenTimeOutEnabled && BatteryPrefManager.isOptimizeScreenLock(pref)) {
			targetScreenLockType = ModeEntity.ScreenLock.MIN_01; // 一分で停止
		}else {
			targetScreenLockType = null;
		}

		// Bluetooth検知
		Boolean isBluetoothEnabled = DeviceSetting.getBluetoothEnabled(context) ? true : false;

		Boolean targetBluetoothEnabled = null;
		// Same rule as Wi-Fi: a false target only when Bluetooth is on and its optimization is
		// enabled.
		if (isBluetoothEnabled && BatteryPrefManager.isOptimizeBluetooth(pref)) {
			targetBluetoothEnabled = false; // Bluetoothが使用中
		}else {
			targetBluetoothEnabled = null;
		}

		// 同期(自動同期)検知
		Boolean isAsyncAutomaticallyEnabled = DeviceSetting.getAsyncAutomaticallyEnabled(context) ? true : false;

		Boolean targetAsyncAutomatically = null;
		// Auto-sync follows the same pattern and gets a false target only when sync is on and its
		// optimization preference is set.
		if (isAsyncAutomaticallyEnabled && BatteryPrefManager.isOptimizeAutoSync(pref)) {
			targetAsyncAutomatically = false;   // 同期自動更新が有効
		}else {
			targetAsyncAutomatically = null;
		}

		// 所有する不要時間加算
		nAfterTime += Utils.getAllPlusTime(context, targetBrightnessType, isTargetWifiEnabled, targetScreenLockType, targetBluetoothEnabled, targetAsyncAutomatically, null);

		// Sum of the app minutes (possibly 0) and the value from getAllPlusTime for the chosen
		// targets.
		return nAfterTime;
	}

	/**
	 * 起動済みアプリ一覧を取得
	 */
	private ArrayList<PackageInfoEntity> getRunningApps(Context context) {

		ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(context);

		packageInfoList = PackageInfoUtil.filterOnlyRunningApps(packageInfoList);
		packageInfoList = PackageInfoUtil.sortCpuRate(packageInfoList);

		return packageInfoList;
	}

	/**
	 * アプリ停止までの残り時間の取得(分)
	 *
	 */
	private long getAppStopRemaingTime(long nCpuTime) {
		
		// Maps CPU time to minutes: under 100 gives 2, 100 to 300 gives 4, 301 to 2000 gives 10,
		// and above 2000 gives 16. Because the value is a long, no gap exists between 300 and 301.
		long nTime = 0;

		// アプリ停止までの残り時間の計算
		if(nCpuTime < 100){
			nTime += 2; // 不要時間2分
		}else if(100 <= nCpuTime && nCpuTime <= 300){
			nTime += 4;
		}else if(301 <= nCpuTime && nCpuTime <= 2000){
			nTime += 10;
		}else{
			nTime += 16;
		}
		
		return nTime;
	}

	/**
	 * Build.VERSION.SDK_INT が21未満ならコンストラクタ、以降ならBuilderを使用
	 */
	private SoundPool initSoundPool() {

		// One stream means only one playback of the sound can run at a time.
		final int MAX_STREAMS = 1;

		SoundPool pool;
		// Before Lollipop the deprecated constructor is used on the notification stream. The last
		// argument, source quality, is passed as 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_NOTIFICATION , 0);
		}
		else {
			// SDK_INT >= LOLLIPOP
			AudioAttributes attr = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)				// 通知音を鳴らす
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION) 	// 効果音
					.build();
			pool = new SoundPool.Builder()
					.setAudioAttributes(attr)
					.setMaxStreams(MAX_STREAMS)
					.build();
		}

		return pool;
	}

	private void playPlugInOutSound(Context context) {

		// On first use the sample is loaded asynchronously, and playback happens from the
		// load-complete listener because playing before loading finishes makes no sound.
		if( plugInOutSoundId == null ) {
			plugInOutSoundId = soundPool.load(context, R.raw.pluginandout, 1);

			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					soundPool.play(plugInOutSoundId, 1.0f , 1.0f , 0 , 0 , 1.0f );
				}
			});
		} else {
			// Later calls play the cached sample directly, at full left and right volume, priority
			// 0, no loop and normal rate.
			soundPool.play( plugInOutSoundId , 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Frees the pool's native resources when this receiver instance is collected.
		soundPool.release();
	}
}

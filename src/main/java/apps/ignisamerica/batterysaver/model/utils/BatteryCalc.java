package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import apps.ignisamerica.batterysaver.model.entity.ModeEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/** バッテリー時間の計算クラス **/
public class BatteryCalc {

	/** バッテリー残量計算******************************************************************************************** */
	public static final int ANDROID_OS_2_2_BASE_BATTERY = 1200;
	/**
	 * Assumed battery capacity in mAh for each OS release, used as the base for every time
	 * estimate.
	 */
	public static final int ANDROID_OS_2_3_BASE_BATTERY = 1400;
	public static final int ANDROID_OS_3_0_BASE_BATTERY = 2400;
	public static final int ANDROID_OS_4_0_BASE_BATTERY = 1800;
	public static final int ANDROID_OS_4_1_BASE_BATTERY = 2100;
	public static final int ANDROID_OS_4_2_BASE_BATTERY = 2300;
	public static final int ANDROID_OS_4_3_BASE_BATTERY = 2400;
	public static final int ANDROID_OS_4_4_BASE_BATTERY = 2700;
	public static final int ANDROID_OS_5_0_BASE_BATTERY = 3000;
	public static final int ANDROID_OS_5_1_BASE_BATTERY = 3100;
	public static final int ANDROID_OS_6_0_BASE_BATTERY = 3200;

	/** 充電 ***/
	public static final int ONE_HOUR_CHARGE_AC = 950;//(mA)
	/**
	 * Assumed charge gained per hour in mAh.
	 */
	public static final int ONE_HOUR_CHARGE_USB = 700;//(mA)

	/** 状態 ***/
	public static final int BATTERY_INFO_ID_STANDBY = 0;
	public static final int BATTERY_INFO_ID_PHONE = 1;
	public static final int BATTERY_INFO_ID_BROWSING = 2;
	public static final int BATTERY_INFO_ID_VIDEO = 3;
	public static final int BATTERY_INFO_ID_AUDIO = 4;
	public static final int BATTERY_INFO_ID_2D_GAME = 5;
	public static final int BATTERY_INFO_ID_3D_GAME = 6;
	public static final int BATTERY_INFO_ID_READING = 7;
	public static final int BATTERY_INFO_ID_GPS = 8;
	public static final int BATTERY_INFO_ID_PHOTO_TAKING = 9;
	public static final int BATTERY_INFO_ID_VIDEO_RECORD = 10;
	public static final int BATTERY_INFO_ID_BOOT_REMAIN = 11;

	/**
	 * バッテリーの充電時間を計算して、残り時間の配列を返す
	 * @param nBatteryType バッテリー種別
	 * @param nCurPercent　バッテリー残量
	 * @return 残り時間の配列
	 */
	public static Integer[] getChargeRemainTime(int nBatteryType, int nCurPercent) {
		// Result is {hours, minutes}.
		Integer[] time = new Integer[2];
		int nBase = getBaseBattery();
		int nOneHourCharge = ONE_HOUR_CHARGE_AC;
		//AC以外はUSB充電として計算
		if (nBatteryType == BatteryManager.BATTERY_PLUGGED_AC) {
		} else {
			nOneHourCharge = ONE_HOUR_CHARGE_USB;
		}
		// Capacity still to charge in mAh; with base 3000 at 40% that is 1800.
		int nNokoriCharge = (int) (  nBase * ( ( 100 - nCurPercent ) ) / (float)100 );
		// With AC at 950 mA, 1800 gives 1 hour and (850/950)*60, which is 53 minutes after
		// truncation.
		time[0] = nNokoriCharge / nOneHourCharge;
		time[1] =  (int) ( 60 * ((float)(nNokoriCharge % nOneHourCharge) / nOneHourCharge));
		return time;
	}

	/**
	 * バッテリーの利用可能時間を計算して、残り時間の配列を返す
	 *
	 * @param context
	 * @param nLevel バッテリー残量
	 * @param nScale バッテリー最大量
	 * @param batteryInfoId 利用状況
	 * @return 残り時間の配列
	 */
	public static Integer[] getBatteryRemainTime(Context context, int nLevel, int nScale, int batteryInfoId) {
		// Result is {hours, minutes}, the formula estimate plus the bonus from current device
		// settings.
		Integer[] time = new Integer[2];
		int nBaseBattery = getBaseBattery();
		// An unknown batteryInfoId gives weight 0, and a zero nScale divides by zero; float
		// division then yields infinity or NaN instead of throwing.
		float fTime = (float) nBaseBattery / getProcessWeight(batteryInfoId) * (nLevel / (float) nScale);
		time[0] = (int) (fTime);
		// Fractional hours become whole minutes; 2.75 hours gives 2 and 45.
		time[1] = (int) (60 * (fTime - time[0]));
		int nRemainTime = getSettingRemainTime(context);
		time[0] += nRemainTime / 60;
		int addMin = nRemainTime % 60;

		// Carries minutes past 60 into the hour; 45 plus 20 becomes one more hour and 5 minutes.
		if (time[1] + addMin >= 60) {
			time[0] += 1;
			time[1] += addMin - 60;
		} else {
			time[1] += addMin;
		}
		return time;
	}

	/**
	 * pidのTickを取得
	 *
	 * @param nPid
	 * @param nUid
	 * @return tick
	 */
	public static long getTick(int nPid, int nUid) {
		long tick = 0;
		try {
			String result = loadCpuStacFile(nPid, nUid);

			String[] split = result.split(" +");
			// In /proc/<pid>/stat, fields 14 and 15 are utime and stime in clock ticks, so their
			// sum is the CPU time used by the process.
			tick += Long.parseLong(split[13]);
			tick += Long.parseLong(split[14]);
		} catch (Exception e) {
		}
		return tick;
	}

	/**
	 * pidのstatファイルを読み込む
	 *
	 * @param nPid
	 * @param nUid
	 * @return stac
	 */
	private static String loadCpuStacFile(int nPid, int nUid) {
		String line = null;
		try {
			String filename = String.format("/proc/%d/stat",nPid);//NON-NLS
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			line = reader.readLine();
			// Returns the first line of the stat file, or null when it is empty or cannot be read.
			if (line == null) {
				return null;
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			line = null;
		}

		return line;
	}

	/**
	 * バッテリー消費を抑える設定から、残りのバッテリー時間を増減する
	 * @param context
	 * @return addRemainTime 増減分　時間
	 */
	private static int getSettingRemainTime(Context context) {
		// Bonus minutes added to the estimate for each setting that saves power.
		int addRemainTime = 0;
		if (!DeviceSetting.getWifiEnabled(context))//WIFIがオフなら
			addRemainTime += 36;
		if (!DeviceSetting.getMobileDataEnabledMethod(context))//パケットOFFなら
			addRemainTime += 96;
		if (!DeviceSetting.getGpsEnabled(context))//GPSがオフなら
			addRemainTime += 72;
		if (!DeviceSetting.getAsyncAutomaticallyEnabled(context))//同期がオフなら
			addRemainTime += 44;
		if (DeviceSetting.getPlaneEnabled(context))//機内モードがON
			addRemainTime += 156;
		if (!DeviceSetting.getOriantationEnabled(context))//画面回転がオフ
			addRemainTime += 0;
		if (!DeviceSetting.getBluetoothEnabled(context))//Bluetoothオフ
			addRemainTime += 22;

		//画面輝度を取得
		ModeEntity.Brightness brightnessType = Utils.getBrightnessType(DeviceSetting.getBrightnessAutoEnabled(context), DeviceSetting.getBrightnessPersent(context));
		if (brightnessType == ModeEntity.Brightness.AUTO)//画面輝度が自動なら
			addRemainTime += 15;
		else if (brightnessType == ModeEntity.Brightness.PERCENT_10)//画面輝度が低なら
			addRemainTime += 37;
		else if (brightnessType == ModeEntity.Brightness.PERCENT_50)//画面輝度が中なら
			addRemainTime += 21;
		else if (brightnessType == ModeEntity.Brightness.PERCENT_80)//画面輝度が高なら
			addRemainTime += 10;
		else
			addRemainTime += 5;

		ModeEntity.ScreenLock screenLockType = Utils.getScreenLockType(DeviceSetting.getScreenTimeout(context));
		//スクリーンタイムアウトを取得
		if (screenLockType == ModeEntity.ScreenLock.SEC_15) {
			addRemainTime += 41;
		} else if (screenLockType == ModeEntity.ScreenLock.SEC_30) {
			addRemainTime += 38;
		} else if (screenLockType == ModeEntity.ScreenLock.MIN_01) {
			addRemainTime += 31;
		} else if (screenLockType == ModeEntity.ScreenLock.MIN_02) {
			addRemainTime += 26;
		} else if (screenLockType == ModeEntity.ScreenLock.MIN_10) {
			addRemainTime += 10;
		} else {
			addRemainTime += 2;
		}
		return addRemainTime;
	}

	//***********************************基礎バッテリー量を取得******************************************************
	private static int getBaseBattery() {
		// SDK 11 to 13 and SDK 18 keep this default through the empty branches, which matches the
		// 3.0 and 4.3 values of 2400.
		int baseBattery = ANDROID_OS_3_0_BASE_BATTERY;

		int nSDKVersion = Build.VERSION.SDK_INT;
		if (nSDKVersion <= Build.VERSION_CODES.FROYO) {
			baseBattery = ANDROID_OS_2_2_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			baseBattery = ANDROID_OS_2_3_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
		} else if (nSDKVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			baseBattery = ANDROID_OS_4_0_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.JELLY_BEAN) {
			baseBattery = ANDROID_OS_4_1_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			baseBattery = ANDROID_OS_4_2_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		} else if (nSDKVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			baseBattery = ANDROID_OS_4_4_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.LOLLIPOP) {
			baseBattery = ANDROID_OS_5_0_BASE_BATTERY;
		} else if (nSDKVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			baseBattery = ANDROID_OS_5_1_BASE_BATTERY;
		} else {
			baseBattery = ANDROID_OS_6_0_BASE_BATTERY;
		}

		return baseBattery;
	}

	//利用状況ごとの消費量(mAh)を取得
	private static int getProcessWeight(int nInfoID) {
		int nProcessMah = 0;
		switch (nInfoID) {
			case BATTERY_INFO_ID_STANDBY://待機
				nProcessMah = 62;
				break;
			case BATTERY_INFO_ID_PHONE://電話
				nProcessMah = 840;
				break;
			case BATTERY_INFO_ID_BROWSING://ブラウジング
				nProcessMah = 620;
				break;
			case BATTERY_INFO_ID_VIDEO://動画
				nProcessMah = 900;
				break;
			case BATTERY_INFO_ID_AUDIO: //音声
				nProcessMah = 620;
				break;
			case BATTERY_INFO_ID_2D_GAME://2Dゲーム
				nProcessMah = 980;
				break;
			case BATTERY_INFO_ID_3D_GAME://3Dゲーム
				nProcessMah = 1300;
				break;
			case BATTERY_INFO_ID_READING://読書
				nProcessMah = 520;
				break;
			case BATTERY_INFO_ID_GPS://GPS
				nProcessMah = 580;
				break;
			case BATTERY_INFO_ID_PHOTO_TAKING://写真
				nProcessMah = 860;
				break;
			case BATTERY_INFO_ID_VIDEO_RECORD://動画撮影
				nProcessMah = 1380;
				break;
			case BATTERY_INFO_ID_BOOT_REMAIN://通常待受
				nProcessMah = 165;
				break;
			default:
				break;
		}
		// Unknown ids return 0, which callers divide by.
		return nProcessMah;
	}

}

/*
 * Reads, changes and probes device settings for power saving: airplane mode, GPS, Bluetooth,
 * master auto-sync, auto-rotate, Wi-Fi, screen timeout and brightness, mobile data, ringer mode
 * and haptic feedback. Many settings have a getter, a setter and a check method that reports
 * whether the setting can be read at all. Values come from Settings.System, Settings.Global or
 * Settings.Secure, from system services, or, for mobile data, from a non-public connectivity
 * service method reached by reflection. Where a setter cannot write a setting directly, it opens
 * the matching system settings screen instead.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceSetting {

	/**
	 * Request code sent with the location settings intent, so the returning result can be matched
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE_GPS_SETTING = 0x7;

	/**
	 * Reads airplane mode from Settings.System before API 17 and from Settings.Global from API 17
	 * on; a missing setting defaults to 0, which gives false, and any nonzero value gives true.
	 */
	@SuppressLint("NewApi")
	public static boolean getPlaneEnabled(Context csContext) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(csContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		} else {
			return Settings.Global.getInt(csContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		}
	}

	/**
	 * Before API 17 this writes the flag and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new
	 * state in the "state" extra so listeners react; from API 17 on it only opens the airplane
	 * mode settings screen, so value is not applied and the user must switch it by hand.
	 */
	@SuppressLint("NewApi")
	public static void setPlaneEnabled(Context csContext, boolean value) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, value ? 1 : 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", value);
			csContext.sendBroadcast(intent);
		} else {
			Intent wirelessSettingsActivity = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			csContext.startActivity(wirelessSettingsActivity);
		}
	}

	/**
	 * Reads with no default, so a missing key throws SettingNotFoundException, which is what gives
	 * false; it looks only in Settings.System, while getPlaneEnabled reads Settings.Global from
	 * API 17 on.
	 */
	public static boolean checkPlaneExsit(Context csContext) {
		try {
			Settings.System.getInt(csContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
			return true;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * check GPS is enabled or not.
	 */
	@SuppressLint("NewApi")
	public static boolean getGpsEnabled(Context context) {
		// Before KitKat the allowed providers are a comma-separated list, so a substring match for
		// "gps" decides; a null list falls through to false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String allowedProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (allowedProviders != null) {
				return allowedProviders.contains("gps");
			}
		} else {
			try {
				int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				// From KitKat on, only sensors-only and high-accuracy modes count as GPS on;
				// battery-saving and off fall out of the switch and return false.
				switch (mode) {
					case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
					case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
						return true;
				}
			} catch (Settings.SettingNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * open the location settings so the user can switch GPS.
	 */
	public static void setGpsEnabled(FragmentActivity csActivity, Fragment csFragment) {
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// startActivityFromFragment sends the result to csFragment's onActivityResult instead
			// of the activity's; a failure to start, such as no activity handling the intent, is
			// only printed.
			csActivity.startActivityFromFragment(csFragment, intent, REQUEST_CODE_GPS_SETTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * open the location settings so the user can switch GPS.
	 */
	public static void setGpsEnabled(FragmentActivity csActivity) {
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Same screen as the fragment variant, but the result goes back to the activity.
			csActivity.startActivityForResult(intent, REQUEST_CODE_GPS_SETTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getBluetoothEnabled(Context csContext) {
		// getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled
		// here and makes the setter do nothing.
		BluetoothAdapter baBluetooth = BluetoothAdapter.getDefaultAdapter();
		if (null != baBluetooth) {
			return baBluetooth.isEnabled();
		}
		return false;
	}

	public static void setBluetoothEnabled(Context csContext, boolean bBluetooth) {
		BluetoothAdapter baBluetooth = BluetoothAdapter.getDefaultAdapter();
		if (null != baBluetooth) {
			if (bBluetooth) {
				// enable and disable return before the radio has changed state, so reading the
				// state right after may still show the old value.
				baBluetooth.enable();
			} else {
				baBluetooth.disable();
			}
		}
	}

	public static boolean checkBluetoothExsit(Context csContext) {
		BluetoothAdapter baBluetooth = BluetoothAdapter.getDefaultAdapter();
		return null != baBluetooth;
	}

	public static boolean getAsyncAutomaticallyEnabled(Context csContext) {
		// The master switch covers sync for all accounts at once, not one account or provider.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static void setAsyncAutomaticallyEnabled(Context csContext, boolean bAutoSync) {
		ContentResolver.setMasterSyncAutomatically(bAutoSync);
	}

	public static boolean checkAsyncAutomaticallyExsit(Context csContext) {
		// Constant true, so auto-sync is treated as present on every device.
		return true;
	}

	public static boolean getOriantationEnabled(Context csContext) {
		try {
			// Auto-rotate is on only when the value is exactly 1; a missing setting throws and
			// gives false.
			int nSetting = Settings.System.getInt(csContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			if (nSetting == 1) {
				return true;
			}
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes 1 to turn auto-rotate on and 0 to fix the orientation.
	 */
	public static void setOriantationEnabled(Context csContext, boolean bOriantation) {
		if (bOriantation) {
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	public static boolean checkOriantationExsit(Context csContext) {
		try {
			Settings.System.getInt(csContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			return true;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean getWifiEnabled(Context csContext) {
		// getSystemService can return null when the service is not available, which counts as
		// disabled here and makes setWifiEnabled do nothing.
		WifiManager wmWifi = (WifiManager) csContext.getSystemService(Context.WIFI_SERVICE);
		if (null != wmWifi) {
			return wmWifi.isWifiEnabled();
		}
		return false;
	}

	public static void setWifiEnabled(Context csContext, boolean bWifi) {
		WifiManager wmWifi = (WifiManager) csContext.getSystemService(Context.WIFI_SERVICE);
		if (null != wmWifi) {
			wmWifi.setWifiEnabled(bWifi);
		}
	}

	public static boolean checkWifiExsit(Context csContext) {
		WifiManager wmWifi = (WifiManager) csContext.getSystemService(Context.WIFI_SERVICE);
		return null != wmWifi;
	}

	/**
	 * Returns the timeout in milliseconds, or 0 when the read fails, so a 0 can also mean the
	 * value could not be read.
	 */
	public static int getScreenTimeout(Context csContext) {
		int nScreenOut = 0;
		try {
			nScreenOut = Settings.System.getInt(csContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nScreenOut;
	}

	public static void setScreenTimeout(Context csContext, int nMillSecond) {
		try {
			// The value is written as given, in milliseconds, with no range check; errors from the
			// write are printed and dropped.
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, nMillSecond);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other check methods, this drops the exception without printing it.
	 */
	public static boolean getScreenTimeoutExsit(Context csContext) {
		try {
			Settings.System.getInt(csContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			return true;
		} catch (SettingNotFoundException e) {

		}
		return false;
	}

	public static boolean getBrightnessAutoEnabled(Context csContext) {
		try {
			int nMode = Settings.System.getInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			// Only automatic brightness gives true; anything else, or a failed read, gives false.
			if (nMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setBrightnessAutoEnabled(Context csContext, boolean value) {
		if (value) {
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}

	/**
	 * Treats the raw value as 0 to 255 and converts it to a percentage with integer division,
	 * which truncates: a raw 128 gives 12800 / 255 = 50. A failed read returns 0.
	 */
	public static int getBrightnessPersent(Context csContext) {
		int percent = 0;
		try {
			int brightness = Settings.System.getInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			percent = brightness * 100 / 255;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}

	public static void setBrightnessPersent(Context csContext, int nProgress) {
		// Maps the percentage back to 0 to 255 and truncates: 50 gives 255 * 0.5 = 127.5, written
		// as 127; 100 gives 255. Values outside 0 to 100 are not clamped.
		int nBrightNess = (int) (255 * (nProgress / 100.0f));
		Settings.System.putInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, nBrightNess);
	}

	public static boolean checkLightExsit(Context csContext) {
		try {
			int nMode = Settings.System.getInt(csContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			// Counts as present only when the mode is one of the two known values, manual or
			// automatic.
			if (nMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC || nMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * to decide whether mobile network is enabled or not. returns true if it can't be read.
	 */
	public static boolean getMobileDataEnabledMethod(Context csContext) {
		ConnectivityManager conman = (ConnectivityManager) csContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reads the private mService field of the ConnectivityManager to get the service object
		// behind it, then calls that object's non-public getMobileDataEnabled; a missing field or
		// method, a refused access or a null manager all end in the empty catch.
		try {
			// get field[mService]
			Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
			// set accessible to true to change the property.
			iConnectivityManagerField.setAccessible(true);
			// get mService .
			final Object iConnectivityManager = iConnectivityManagerField.get(conman);
			// get the class of mService.
			final Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			// get Declared getMobileDataEnabled method.
			final Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			// set accessible to true to invoke the method .
			getMobileDataEnabledMethod.setAccessible(true);
			// use invoke to trigger the getMobileDataEnabled method.
			return (Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager);
		} catch (Exception e) {
		}
		return true;
	}

	public static void setMobileDataEnabledMethod(Context csContext, boolean bNetwork) {
		ConnectivityManager conman = (ConnectivityManager) csContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses the same reflection path as the getter but calls setMobileDataEnabled; Boolean.TYPE
		// selects the primitive boolean parameter, and invoke unboxes bNetwork to match it.
		try {
			// get The Field mService in ConnectivityManager class.
			Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
			// set accessible to true to change the property.
			iConnectivityManagerField.setAccessible(true);
			// get mService .
			final Object iConnectivityManager = iConnectivityManagerField.get(conman);
			// get the class of mService.
			final Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			// get setMobileDataEnabled.
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			// set accessible to true to invoke the method .
			setMobileDataEnabledMethod.setAccessible(true);
			// use invoke method trigger the setMobileDataEnabled method.
			setMobileDataEnabledMethod.invoke(iConnectivityManager, bNetwork);
		} catch (Exception e) {
			// if app has exception, application will jump to Settings to set
			// mobilenet.
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
			csContext.startActivity(intent);
		}
	}

	public static boolean checkMobileDataExsit(Context csContext) {
		// This only tests that the service exists.
		return null != csContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean getVibrateEnabled(Context csContext) {

		AudioManager am = (AudioManager) csContext.getSystemService(Context.AUDIO_SERVICE);
		// True only in vibrate mode; silent and normal both give false.
		return am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public static void setVibrateEnabled(Context csContext, boolean value) {

		AudioManager am = (AudioManager) csContext.getSystemService(Context.AUDIO_SERVICE);
		// Turning vibrate off switches to silent, not normal, so setVibrateEnabled(false) mutes
		// the ringer.
		if (value) {
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	public static boolean checkVibrateExsit(Context csContext) {
		// Constant true, so vibrate mode is treated as available on every device.
		return true;
	}

	public static boolean getSilenceEnabled(Context csContext) {
		AudioManager am = (AudioManager) csContext.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	public static void setSilenceEnabled(Context csContext, boolean value) {
		AudioManager am = (AudioManager) csContext.getSystemService(Context.AUDIO_SERVICE);
		if (value) {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			// When silence is turned off, a phone now in vibrate stays in vibrate; any other mode,
			// silent included, becomes normal.
			if (getVibrateEnabled(csContext)) {
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} else {
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}

		}
	}

	public static boolean checkSilenceExsit(Context csContext) {
		// Constant true, so silent mode is treated as available on every device.
		return true;
	}

	public static void setSoundMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// mode goes to setRingerMode unchanged, so it must be one of the AudioManager RINGER_MODE_
		// values; ModeUtil passes a SoundMode id here.
		am.setRingerMode(mode);
	}

	public static int getSoundMode(Context csContext) {
		AudioManager am = (AudioManager) csContext.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}

	public static boolean getHapticFeedbackEnabled(Context context) {
		// A missing setting defaults to 0 before the conversion to boolean.
		int value = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		return Utils.intToBoolean(value);
	}

	public static boolean setHapticFeedbackEnabled(Context context, boolean value) {
		// Returns the result of putInt, which is true when the value was written.
		return Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, Utils.booleanToInt(value));
	}
}

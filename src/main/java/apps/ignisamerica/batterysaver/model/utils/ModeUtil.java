/*
 * Builds mode profiles and applies them to the device. Three factories build modes that carry
 * reserved ids, and createCustomMode builds one without an id. applyMode reads a mode's fields and
 * passes each non-null one to DeviceSetting. A null field leaves that device setting as it is, so
 * a mode can change just part of the device.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity.Brightness;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity.ScreenLock;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity.SoundMode;

public class ModeUtil {

	/**
	 * Reserved ids for the three modes built below, at the lowest end of the int range;
	 * createCustomMode assigns none.
	 */
	public static final int MODE_ID__DEEP_SLEEP = Integer.MIN_VALUE;
	public static final int MODE_ID__BALANCED = Integer.MIN_VALUE + 1;
	public static final int MODE_ID__DEFAULT = Integer.MIN_VALUE + 2;

	/**
	 * Settings are written in a fixed order: brightness, screen timeout, ringer mode, Wi-Fi,
	 * Bluetooth, auto-sync, then haptic feedback.
	 */
	public static void applyMode(Context context, ModeEntity mode) {

		if (mode.getScreenBrightness() != null) {
			if (mode.getScreenBrightness() == Brightness.AUTO) {
				// Set a middle level before switching to automatic brightness
				DeviceSetting.setBrightnessPersent(context, 50);
				// After the 50 percent write, which stores a raw 127, automatic brightness is
				// switched on.
				DeviceSetting.setBrightnessAutoEnabled(context, true);
			} else {
				// Writes the level first, then switches automatic brightness off so the manual
				// level is the one in use.
				DeviceSetting.setBrightnessPersent(context, mode.getScreenBrightness().getValue());
				DeviceSetting.setBrightnessAutoEnabled(context, false);
			}
		}
		if (mode.getScreenLock() != null) {
			// The lock value is narrowed to int and written as the screen-off timeout, which is in
			// milliseconds.
			DeviceSetting.setScreenTimeout(context, (int) mode.getScreenLock().getValue());
		}
		if (mode.getSound() != null) {
			DeviceSetting.setSoundMode(context, mode.getSound().getId());
		}

		if (mode.isWifi() != null) {
			// isWifi returns a Boolean that may be null; it is unboxed only after the null check,
			// as are the other Boolean fields below.
			DeviceSetting.setWifiEnabled(context, mode.isWifi());
		}

		if (mode.isBluetooth() != null) {
			DeviceSetting.setBluetoothEnabled(context, mode.isBluetooth());
		}

		if (mode.isAutoSync() != null) {
			DeviceSetting.setAsyncAutomaticallyEnabled(context, mode.isAutoSync());
		}

		if (mode.isHapticFeedback() != null) {
			DeviceSetting.setHapticFeedbackEnabled(context, mode.isHapticFeedback());
		}

	}

	public static ModeEntity createDeepSleepMode(Context context) {

		// Passes true to the ModeEntity constructor, as the other two reserved-id factories do;
		// createCustomMode passes false.
		ModeEntity mode = new ModeEntity(true);
		mode.setId(MODE_ID__DEEP_SLEEP);
		mode.setName(context.getString(R.string.mode_title_deep_sleep));
		mode.setDescription(context.getString(R.string.mode_description_deep_sleep));
		mode.setScreenBrightness(Brightness.PERCENT_10);
		mode.setScreenLock(ScreenLock.SEC_15);
		mode.setSound(SoundMode.SILENT);
		mode.setWifi(false);
		mode.setBluetooth(false);
		mode.setAutoSync(false);
		mode.setHapticFeedback(false);

		return mode;
	}

	public static ModeEntity createBalancedMode(Context context) {

		ModeEntity mode = new ModeEntity(true);
		mode.setId(MODE_ID__BALANCED);
		mode.setName(context.getString(R.string.mode_title_balanced));
		mode.setDescription(context.getString(R.string.mode_description_balanced));
		mode.setScreenBrightness(Brightness.AUTO);
		mode.setScreenLock(ScreenLock.SEC_30);
		mode.setSound(SoundMode.VIBRATE);
		mode.setWifi(true);
		mode.setBluetooth(false);
		mode.setAutoSync(false);
		mode.setHapticFeedback(false);

		return mode;
	}

	public static ModeEntity createDefaultMode(Context context) {

		ModeEntity mode = new ModeEntity(true);
		mode.setId(MODE_ID__DEFAULT);
		mode.setName(context.getString(R.string.mode_title_default));
		mode.setDescription(context.getString(R.string.mode_description_default));
		mode.setScreenBrightness(Brightness.PERCENT_80);
		mode.setScreenLock(ScreenLock.MIN_01);
		mode.setSound(SoundMode.ON);
		mode.setWifi(true);
		mode.setBluetooth(false);
		mode.setAutoSync(true);
		mode.setHapticFeedback(true);

		return mode;
	}

	public static ModeEntity createCustomMode(Context context) {

		// Passes false where the three reserved-id factories pass true, and sets no id here.
		ModeEntity mode = new ModeEntity(false);
		mode.setName(context.getString(R.string.mode_title_custom));
		mode.setDescription(context.getString(R.string.mode_description_custom));
		mode.setScreenBrightness(Brightness.AUTO);
		mode.setScreenLock(ScreenLock.MIN_01);
		mode.setSound(SoundMode.VIBRATE);
		mode.setWifi(true);
		mode.setBluetooth(false);
		mode.setAutoSync(false);
		mode.setHapticFeedback(true);

		return mode;
	}
}

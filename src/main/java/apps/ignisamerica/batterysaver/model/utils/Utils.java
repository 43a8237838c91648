/*
 * Conversion helpers plus an estimate of how much a mode change shifts battery time. Device
 * readings from DeviceSetting are bucketed into the same Brightness and ScreenLock types a mode
 * uses, and each bucket maps to a fixed weight. Each get...PlusTime method returns the target
 * weight minus the current weight, or, for on/off settings, a fixed amount when the state would
 * flip. getAllPlusTime adds the six deltas; a null target means leave that setting alone and
 * contributes zero.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;

import apps.ignisamerica.batterysaver.model.entity.ModeEntity;

import java.util.concurrent.TimeUnit;

/**
 * @class Utils
 *
 * @brief 기능상 공통적으로 사용되는 함수들
 */
public class Utils {

    public static boolean intToBoolean(int num) {
        // Any nonzero value, including negatives, maps to true; booleanToInt maps back to exactly
        // 1 or 0.
        return num != 0;
    }

    public static int booleanToInt(boolean bool) {
        return bool ? 1 : 0;
    }

    public static float celsiusToFahrenheit(float fTemp) {
        // Multiplies by 1.8 and then adds 32, so 25 becomes 77.
        return (fTemp * 1.8f) + 32;
    }

    public static float fahrenheitToCelsius(float fTemp) {
        // 0.5555556 approximates 5/9, so 77 gives about 25, within float rounding.
        return (fTemp - 32) * 0.5555556f;
    }

    /**
     * bAuto takes precedence over the percent. Otherwise 30 or less maps to PERCENT_10, 31 to 65
     * to PERCENT_50, 66 to 90 to PERCENT_80 and anything higher to PERCENT_100, e.g. 70 gives
     * PERCENT_80.
     */
    public static ModeEntity.Brightness getBrightnessType(boolean bAuto, int nPersent) {
        ModeEntity.Brightness finalBrightnessType = ModeEntity.Brightness.AUTO;
        if(!bAuto) {
            if(nPersent <= 30) {
                finalBrightnessType = ModeEntity.Brightness.PERCENT_10;
            } else if(nPersent <= 65) {
                finalBrightnessType = ModeEntity.Brightness.PERCENT_50;
            } else if(nPersent <= 90) {
                finalBrightnessType = ModeEntity.Brightness.PERCENT_80;
            } else {
                finalBrightnessType = ModeEntity.Brightness.PERCENT_100;
            }
        }
        return finalBrightnessType;
    }

    /**
     * time is in milliseconds and each step is inclusive at its upper bound: 60,000 gives MIN_01,
     * 300,000 gives MIN_02, and anything above 1,799,000 gives MIN_30. Zero or negative input
     * falls into SEC_15.
     */
    public static ModeEntity.ScreenLock getScreenLockType(int time) {
        ModeEntity.ScreenLock screenlockType = ModeEntity.ScreenLock.SEC_15;
        if(time <= TimeUnit.SECONDS.toMillis(15)) {
            screenlockType = ModeEntity.ScreenLock.SEC_15;
        } else if(time <= TimeUnit.SECONDS.toMillis(45)){
            screenlockType = ModeEntity.ScreenLock.SEC_30;
        } else if(time <= TimeUnit.SECONDS.toMillis(85)) {
            screenlockType = ModeEntity.ScreenLock.MIN_01;
        } else if(time <= TimeUnit.SECONDS.toMillis(350)) {
            screenlockType = ModeEntity.ScreenLock.MIN_02;
        } else if(time <= TimeUnit.SECONDS.toMillis(1799)) {
            screenlockType = ModeEntity.ScreenLock.MIN_10;
        } else {
            screenlockType = ModeEntity.ScreenLock.MIN_30;
        }
        return screenlockType;
    }

    /**
     * 모든 설정에 대한 연장시간을 구한다.
     * @param targetBrightnessType
     * @param targetWifiOn
     * @param targetScreenLockType
     * @param targetBluetoothOn
     * @param targetAutoSyncOn
     * @param targetHapticFeedback
     * @return
     */
    public static int getAllPlusTime(Context context, ModeEntity.Brightness targetBrightnessType, Boolean targetWifiOn,
                                     ModeEntity.ScreenLock targetScreenLockType, Boolean targetBluetoothOn,
                                     Boolean targetAutoSyncOn, Boolean targetHapticFeedback) {
        // Example: target PERCENT_10 with the device at PERCENT_80 (+27) plus Wi-Fi off while it
        // is on (+36) gives 63 when the other targets are null.
        int nAfterTime = 0;

        nAfterTime += getBrightnessPlusTime(context, targetBrightnessType);
        nAfterTime += getWifiPlusTime(context, targetWifiOn);
        nAfterTime += getScreenLockPlusTime(context, targetScreenLockType);
        nAfterTime += getBlutoothPlusTime(context, targetBluetoothOn);
        nAfterTime += getAutoSyncPlusTime(context, targetAutoSyncOn);
        nAfterTime += getHapticFeedbackPlusTime(context, targetHapticFeedback);

        return nAfterTime;
    }

    /**
     * 화면밝기를 바꾼때 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetBrightnessType
     * @return
     */
    public static int getBrightnessPlusTime(Context context, ModeEntity.Brightness targetBrightnessType) {
        int nAfterTime = 0;

        // A null target skips the device read entirely and returns 0.
        if(targetBrightnessType != null) {
            int targetTime = 0;
            // Dimmer settings carry larger weights, from 37 for PERCENT_10 down to 5 for the last
            // branch; AUTO at 15 sits between PERCENT_50 and PERCENT_80.
            if(targetBrightnessType == ModeEntity.Brightness.AUTO) {
                targetTime = 15;
            } else if(targetBrightnessType == ModeEntity.Brightness.PERCENT_10) {
                targetTime = 37;
            } else if(targetBrightnessType == ModeEntity.Brightness.PERCENT_50) {
                targetTime = 21;
            } else if(targetBrightnessType == ModeEntity.Brightness.PERCENT_80) {
                targetTime = 10;
            } else {
                targetTime = 5;
            }

            // The current brightness is bucketed with getBrightnessType so it uses the same
            // weights. Target PERCENT_10 (37) with the device at 80% (PERCENT_80, 10) yields +27,
            // the reverse yields -27, and equal buckets yield 0.
            ModeEntity.Brightness currentType = getBrightnessType(DeviceSetting.getBrightnessAutoEnabled(context), DeviceSetting.getBrightnessPersent(context));
            if(currentType == ModeEntity.Brightness.AUTO) {
                nAfterTime = targetTime - 15;
            } else if(currentType == ModeEntity.Brightness.PERCENT_10) {
                nAfterTime = targetTime - 37;
            } else if(currentType == ModeEntity.Brightness.PERCENT_50) {
                nAfterTime = targetTime - 21;
            } else if(currentType == ModeEntity.Brightness.PERCENT_80) {
                nAfterTime = targetTime - 10;
            } else {
                nAfterTime = targetTime - 5;
            }
        }

        return nAfterTime;
    }

    /**
     * WIFI상태를 변경할때 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetWifiOn
     * @return
     */
    public static int getWifiPlusTime(Context context, Boolean targetWifiOn) {
        int nAfterTime = 0;

        // Returns +36 only when turning Wi-Fi off while it is on, -36 only when turning it on
        // while it is off, and 0 when the state already matches.
        if(targetWifiOn != null) {
            if (!targetWifiOn) {
                boolean bCurrent = DeviceSetting.getWifiEnabled(context);
                if (bCurrent) {
                    nAfterTime += 36;
                }
            } else {
                boolean bCurrent = DeviceSetting.getWifiEnabled(context);
                if (!bCurrent) {
                    nAfterTime += -36;
                }
            }
        }

        return nAfterTime;
    }

    /**
     * 화면잠금상태를 바꾼할 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetScreenLockType
     * @return
     */
    public static int getScreenLockPlusTime(Context context, ModeEntity.ScreenLock targetScreenLockType) {
        int nAfterTime = 0;
        if(targetScreenLockType != null) {
            int targetTime = 0;
            // Shorter timeouts carry larger weights, from 41 for SEC_15 down to 2 for the final
            // branch.
            if(targetScreenLockType == ModeEntity.ScreenLock.SEC_15) {
                targetTime = 41;
            } else if(targetScreenLockType == ModeEntity.ScreenLock.SEC_30) {
                targetTime = 38;
            } else if(targetScreenLockType == ModeEntity.ScreenLock.MIN_01) {
                targetTime = 31;
            } else if(targetScreenLockType == ModeEntity.ScreenLock.MIN_02) {
                targetTime = 26;
            } else if(targetScreenLockType == ModeEntity.ScreenLock.MIN_10) {
                targetTime = 10;
            } else {
                targetTime = 2;
            }


            // The device timeout is bucketed by getScreenLockType; target SEC_15 (41) with a
            // 10-minute timeout (600,000 ms, MIN_10, weight 10) yields +31.
            ModeEntity.ScreenLock currentType = getScreenLockType(DeviceSetting.getScreenTimeout(context));
            if(currentType == ModeEntity.ScreenLock.SEC_15) {
                nAfterTime = targetTime - 41;
            } else if(currentType == ModeEntity.ScreenLock.SEC_30) {
                nAfterTime = targetTime - 38;
            } else if(currentType == ModeEntity.ScreenLock.MIN_01) {
                nAfterTime = targetTime - 31;
            } else if(currentType == ModeEntity.ScreenLock.MIN_02) {
                nAfterTime = targetTime - 26;
            } else if(currentType == ModeEntity.ScreenLock.MIN_10) {
                nAfterTime = targetTime - 10;
            } else {
                nAfterTime = targetTime - 2;
            }
        }

        return nAfterTime;
    }

    /**
     * 블루투스 상태를 변경할때 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetBluetoothOn
     * @return
     */
    public static int getBlutoothPlusTime(Context context, Boolean targetBluetoothOn) {
        int nAfterTime = 0;
        // Same on/off rule as Wi-Fi with weight 22: +22 when switching off from on, -22 when
        // switching on from off, otherwise 0.
        if(targetBluetoothOn != null) {
            if (!targetBluetoothOn) {
                boolean bCurrent = DeviceSetting.getBluetoothEnabled(context);
                if (bCurrent) {
                    nAfterTime += 22;
                }
            } else {
                boolean bCurrent = DeviceSetting.getBluetoothEnabled(context);
                if (!bCurrent) {
                    nAfterTime += -22;
                }
            }
        }
        return nAfterTime;
    }

    /**
     * 동기화를 변경할때 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetAutoSyncOn
     * @return
     */
    public static int getAutoSyncPlusTime(Context context, Boolean targetAutoSyncOn) {
        int nAfterTime = 0;
        // Same on/off rule with weight 44, the largest of the toggle amounts.
        if(targetAutoSyncOn != null) {
            if (!targetAutoSyncOn) {
                boolean bCurrent = DeviceSetting.getAsyncAutomaticallyEnabled(context);
                if (bCurrent) {
                    nAfterTime += 44;
                }
            } else {
                boolean bCurrent = DeviceSetting.getAsyncAutomaticallyEnabled(context);
                if (!bCurrent) {
                    nAfterTime += -44;
                }
            }
        }
        return nAfterTime;
    }

    /**
     * 진동 설정상태를 변경할때 감소하거나 증가하는 시간을 구한다.
     * @param context
     * @param targetHapticFeedbackOn
     * @return
     */
    public static int getHapticFeedbackPlusTime(Context context, Boolean targetHapticFeedbackOn) {
        int nAfterTime = 0;
        // A null target returns 0 without reading the device.
        if(targetHapticFeedbackOn != null) {
            if (!targetHapticFeedbackOn) {
                // Turning haptic feedback off while on gives +6, on while off gives -6.
                boolean bCurrent = DeviceSetting.getHapticFeedbackEnabled(context);
                if (bCurrent) {
                    nAfterTime += 6;
                }
            } else {
                boolean bCurrent = DeviceSetting.getHapticFeedbackEnabled(context);
                if (!bCurrent) {
                    nAfterTime += -6;
                }
            }
        }
        return nAfterTime;
    }
}

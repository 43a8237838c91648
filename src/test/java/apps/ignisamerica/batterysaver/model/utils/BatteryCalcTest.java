package apps.ignisamerica.batterysaver.model.utils;

import android.app.Application;
import android.content.Context;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;

/** Charge and remaining times on the SDK 23+ base of 3200 mAh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryCalcTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chargeTimeByCharger() {
        // 60% of 3200 mAh = 1920 mAh: 950 mA/h on AC, 700 mA/h on USB.
        assertArrayEquals(new Integer[]{2, 1}, BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_AC, 40));
        assertArrayEquals(new Integer[]{2, 44}, BatteryCalc.getChargeRemainTime(BatteryManager.BATTERY_PLUGGED_USB, 40));
    }

    @Test
    public void remainTimeAddsSettingBonus() {
        // Everything on, 100% brightness (+5 min) and a 30 min timeout (+2 min).
        DeviceSetting.setWifiEnabled(context, true);
        DeviceSetting.setBluetoothEnabled(context, true);
        DeviceSetting.setAsyncAutomaticallyEnabled(context, true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        DeviceSetting.setOriantationEnabled(context, true);
        DeviceSetting.setBrightnessAutoEnabled(context, false);
        DeviceSetting.setBrightnessPersent(context, 100);
        DeviceSetting.setScreenTimeout(context, 30 * 60 * 1000);

        // Standby at 50%: 3200 / 62 * 0.5 = 25.81 h = 25 h 48 min, + 7 min.
        assertArrayEquals(new Integer[]{25, 55}, BatteryCalc.getBatteryRemainTime(context, 50, 100, BatteryCalc.BATTERY_INFO_ID_STANDBY));
        // Wi-Fi off adds 36 min, carried into the hour.
        DeviceSetting.setWifiEnabled(context, false);
        assertArrayEquals(new Integer[]{26, 31}, BatteryCalc.getBatteryRemainTime(context, 50, 100, BatteryCalc.BATTERY_INFO_ID_STANDBY));
    }
}

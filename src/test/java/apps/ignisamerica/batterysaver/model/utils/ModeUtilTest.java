package apps.ignisamerica.batterysaver.model.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apps.ignisamerica.batterysaver.model.entity.ModeEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ModeUtil.applyMode and the time a haptic change saves, read back through Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModeUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int system(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), name);
    }

    private int ringerMode() {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    private boolean wifi() {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /** From deep sleep (ModesTest reads back what it sets) to the modes that turn things on again. */
    @Test
    public void applyModeChangesDeviceSettings() throws Exception {
        ModeUtil.applyMode(context, ModeUtil.createDeepSleepMode(context));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));

        ModeUtil.applyMode(context, ModeUtil.createDefaultMode(context));
        assertEquals(204, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
        assertTrue(wifi());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(1, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));

        ModeUtil.applyMode(context, ModeUtil.createBalancedMode(context));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringerMode());
    }

    @Test
    public void nullFieldsLeaveSettingsUnchanged() throws Exception {
        ModeUtil.applyMode(context, ModeUtil.createDefaultMode(context));
        ModeEntity wifiOnly = new ModeEntity(false);
        wifiOnly.setWifi(false);
        ModeUtil.applyMode(context, wifiOnly);
        assertFalse(wifi());
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void hapticPlusTimeFollowsHapticSettingNotAutoSync() {
        DeviceSetting.setAsyncAutomaticallyEnabled(context, false);
        DeviceSetting.setHapticFeedbackEnabled(context, true);
        assertEquals(6, Utils.getHapticFeedbackPlusTime(context, false));
        assertEquals(0, Utils.getHapticFeedbackPlusTime(context, true));

        DeviceSetting.setAsyncAutomaticallyEnabled(context, true);
        DeviceSetting.setHapticFeedbackEnabled(context, false);
        assertEquals(-6, Utils.getHapticFeedbackPlusTime(context, true));
        assertEquals(0, Utils.getHapticFeedbackPlusTime(context, false));
    }
}

package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModeDetailDialogTest {
    private static final int SAME = Color.parseColor("#f4f5f5");
    private static final int DIFFERENT = Color.parseColor("#38a4dc");

    /** Device: auto brightness, 1 min timeout, sound on, Wi-Fi on, Bluetooth off, auto-sync on, haptic on. */
    @Before
    public void setUpDevice() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceSetting.setBrightnessAutoEnabled(context, true);
        DeviceSetting.setScreenTimeout(context, 60000);
        DeviceSetting.setSoundMode(context, AudioManager.RINGER_MODE_NORMAL);
        DeviceSetting.setWifiEnabled(context, true);
        DeviceSetting.setBluetoothEnabled(context, false);
        DeviceSetting.setAsyncAutomaticallyEnabled(context, true);
        DeviceSetting.setHapticFeedbackEnabled(context, true);
    }

    private static ModeEntity mode(ModeEntity.Brightness brightness, ModeEntity.ScreenLock lock,
                                   boolean wifi, boolean autoSync, boolean haptic) {
        ModeEntity mode = new ModeEntity(false);
        mode.setName("Test");
        mode.setScreenBrightness(brightness);
        mode.setScreenLock(lock);
        mode.setSound(ModeEntity.SoundMode.ON);
        mode.setWifi(wifi);
        mode.setBluetooth(false);
        mode.setAutoSync(autoSync);
        mode.setHapticFeedback(haptic);
        return mode;
    }

    private static String gainOf(ModeDetailDialog dialog) {
        return text(dialog, R.id.text_plus) + text(dialog, R.id.text_hour) + ":" + text(dialog, R.id.text_min);
    }

    private static TextView view(ModeDetailDialog dialog, int id) {
        return (TextView) dialog.getDialog().findViewById(id);
    }

    private static String text(ModeDetailDialog dialog, int id) {
        return view(dialog, id).getText().toString();
    }

    @Test
    public void gainCountsWifiOffHapticOffAndShorterLockAndMarksWhatDiffers() {
        // 30 s timeout +7, Wi-Fi off +36, haptic feedback off +6, the rest as on the device.
        ModeDetailDialog dialog = DialogTestSupport.show(ModeDetailDialog.newInstance(
                mode(ModeEntity.Brightness.AUTO, ModeEntity.ScreenLock.SEC_30, false, true, false), false), "mode");
        assertEquals("+0:49", gainOf(dialog));

        assertEquals(SAME, view(dialog, R.id.text_screen_brightness).getCurrentTextColor());
        assertEquals(DIFFERENT, view(dialog, R.id.text_screen_lock).getCurrentTextColor());
        assertEquals(SAME, view(dialog, R.id.text_sound).getCurrentTextColor());
        assertEquals(DIFFERENT, view(dialog, R.id.text_wifi).getCurrentTextColor());
        assertEquals(SAME, view(dialog, R.id.text_bluetooth).getCurrentTextColor());
        assertEquals(SAME, view(dialog, R.id.text_auto_sync).getCurrentTextColor());
        assertEquals(DIFFERENT, view(dialog, R.id.text_haptic_feedback).getCurrentTextColor());
        assertEquals("OFF", text(dialog, R.id.text_wifi));
    }

    @Test
    public void lossShowsMinusHoursAndMinutes() {
        // Device Wi-Fi off: 100% brightness -10, 30 min timeout -29, Wi-Fi on -36.
        DeviceSetting.setWifiEnabled(RuntimeEnvironment.getApplication(), false);
        ModeDetailDialog dialog = DialogTestSupport.show(ModeDetailDialog.newInstance(
                mode(ModeEntity.Brightness.PERCENT_100, ModeEntity.ScreenLock.MIN_30, true, true, true), false), "mode");
        assertEquals("-1:15", gainOf(dialog));
    }
}

package apps.ignisamerica.batterysaver.model.entity;

import android.content.Context;
import android.media.AudioManager;

import apps.ignisamerica.batterysaver.R;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * A set of device settings applied together. A null setting is left unchanged when the mode is
 * applied. The three preset modes are system modes; the user's own modes are not.
 */
public class ModeEntity implements Serializable {

    /**
     * Screen brightness. The order is the order of the picker list; the id is the stored value.
     */
    public enum Brightness {
        AUTO(0, -1, R.string.mode_brightness_auto),
        PERCENT_10(1, 10, R.string.mode_brightness_percent_10),
        PERCENT_50(2, 50, R.string.mode_brightness_percent_50),
        PERCENT_80(3, 80, R.string.mode_brightness_percent_80),
        PERCENT_100(4, 100, R.string.mode_brightness_percent_100);

        private final int id;
        private final int value;
        private final int nameResId;

        Brightness(int id, int value, int nameResId) {
            this.id = id;
            this.value = value;
            this.nameResId = nameResId;
        }

        public int getId() {
            return id;
        }

        /** The brightness in percent (-1 for AUTO). */
        public int getValue() {
            return value;
        }

        public String getName(Context context) {
            return context.getString(nameResId);
        }

        public static Brightness resolveId(Integer id) {
            if (id != null) {
                for (Brightness brightness : values()) {
                    if (brightness.id == id) {
                        return brightness;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Screen timeout. The order is the order of the picker list; the stored value is the ms.
     */
    public enum ScreenLock {
        SEC_15(TimeUnit.SECONDS.toMillis(15), R.string.mode_screen_lock_sec_15),
        SEC_30(TimeUnit.SECONDS.toMillis(30), R.string.mode_screen_lock_sec_30),
        MIN_01(TimeUnit.MINUTES.toMillis(1), R.string.mode_screen_lock_min_01),
        MIN_02(TimeUnit.MINUTES.toMillis(2), R.string.mode_screen_lock_min_02),
        MIN_10(TimeUnit.MINUTES.toMillis(10), R.string.mode_screen_lock_min_10),
        MIN_30(TimeUnit.MINUTES.toMillis(30), R.string.mode_screen_lock_min_30);

        private final long value;
        private final int nameResId;

        ScreenLock(long value, int nameResId) {
            this.value = value;
            this.nameResId = nameResId;
        }

        /** The timeout in milliseconds. */
        public long getValue() {
            return value;
        }

        public String getName(Context context) {
            return context.getString(nameResId);
        }

        public static ScreenLock resolveValue(Integer value) {
            if (value != null) {
                for (ScreenLock screenLock : values()) {
                    if (screenLock.value == value) {
                        return screenLock;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Ringer mode. The id is the AudioManager ringer mode.
     */
    public enum SoundMode {
        SILENT(AudioManager.RINGER_MODE_SILENT, R.string.mode_sound_silent),
        VIBRATE(AudioManager.RINGER_MODE_VIBRATE, R.string.mode_sound_vibrate),
        ON(AudioManager.RINGER_MODE_NORMAL, R.string.mode_sound_on);

        private final int id;
        private final int nameResId;

        SoundMode(int id, int nameResId) {
            this.id = id;
            this.nameResId = nameResId;
        }

        public int getId() {
            return id;
        }

        public String getName(Context context) {
            return context.getString(nameResId);
        }

        public static SoundMode resolveId(Integer id) {
            if (id != null) {
                for (SoundMode soundMode : values()) {
                    if (soundMode.id == id) {
                        return soundMode;
                    }
                }
            }
            return null;
        }
    }

    private final boolean isSystem;
    private Integer id;
    private String name;
    private String description;
    private Brightness screenBrightness;
    private ScreenLock screenLock;
    private SoundMode sound;
    private Boolean wifi;
    private Boolean bluetooth;
    private Boolean autoSync;
    private Boolean hapticFeedback;

    public ModeEntity(boolean isSystem) {
        this.isSystem = isSystem;
    }

    /** True for the preset modes, which cannot be edited or deleted. */
    public boolean isSystem() {
        return isSystem;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Brightness getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(Brightness screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public ScreenLock getScreenLock() {
        return screenLock;
    }

    public void setScreenLock(ScreenLock screenLock) {
        this.screenLock = screenLock;
    }

    public SoundMode getSound() {
        return sound;
    }

    public void setSound(SoundMode sound) {
        this.sound = sound;
    }

    public Boolean isWifi() {
        return wifi;
    }

    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    public Boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(Boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public Boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(Boolean autoSync) {
        this.autoSync = autoSync;
    }

    public Boolean isHapticFeedback() {
        return hapticFeedback;
    }

    public void setHapticFeedback(Boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }
}

package apps.ignisamerica.batterysaver.model.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings read through Gson using the serialized names; the field defaults apply when a key is
 * absent from the source.
 */
public class ControlEntity implements Serializable {
    /**
     * Interstitial ads show on launch delay count
     */
    @SerializedName("interstitial")
    @NonNull
    public List<String> interstitial = new ArrayList<>();
    /**
     * Native ads show on fragment battery
     */
    @SerializedName("native_ad_battery")
    @NonNull
    public List<String> nativeAdBattery = new ArrayList<>();
    /**
     * Native ads show on fragment apps
     */
    @SerializedName("native_ad_apps")
    @NonNull
    public List<String> nativeAdApps = new ArrayList<>();
    /**
     * Native ads show on fragment apply now on mode
     */
    @SerializedName("native_ad_mode_apply_now")
    @NonNull
    public List<String> nativeAdModeApplyNow = new ArrayList<>();
    /**
     * Notification setting, off at zero by default.
     */
    @SerializedName("appstore_notify")
    public int appStoreNotify = 0;
    /**
     * The number of times the splash screen is launched,
     * the first interstitial ads will be displayed
     */
    @SerializedName("launch_interstitial_count")
    public int interstitialCountLaunch = 4;
    /**
     * Time interval for memory warning notification
     */
    @SerializedName("notify_interval")
    public int memoryWarningNotifyInterval = 1440;
    /**
     * Time interval for background apps notification
     */
    @SerializedName("background_apps_notify_interval")
    public int backgroundAppsNotifyInterval = 480;
    /**
     * Time interval for battery drain application notifications
     */
    @SerializedName("battery_drain_app_notify_interval")
    public int batteryDrainAppNotifyInterval = 1080;

    /**
     * Delay count before the review prompt, defaulting to 2.
     */
    @SerializedName("review_delay_count")
    public int reviewDelayCount = 2;

    /**
     * Survey entries; each carries a language so one can be picked for the device locale.
     */
    @SerializedName("customer_survey")
    @NonNull
    public List<CustomerSurvey> customerSurvey = new ArrayList<>();

    public static class CustomerSurvey implements Serializable {
        @SerializedName("title")
        public String title;

        @SerializedName("message")
        public String message;

        @SerializedName("language")
        public String language;

        @SerializedName("link_url")
        public String linkUrl;
    }
}

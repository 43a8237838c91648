/*
 * Shows and reacts to the app's settings screen, which is stored in the private preference file
 * DefBattery.PRE_NAME. onCreate loads the preference XML and adds click listeners that open the
 * whitelist or widget-style activities, or only send tracking events. Between onResume and onPause
 * the fragment listens for preference changes, and on each resume it rebuilds four summaries. When
 * a watched key changes, it records an on/off event, starts or stops ScreenSaverService, refreshes
 * a summary, or sends a local language-changed broadcast.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.NotificationWidgetSettingActivity;
import apps.ignisamerica.batterysaver.controller.activity.WhiteListActivity;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.service.ScreenSaverService;
import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;

import java.util.List;
import java.util.Locale;

/**
 * Listener registration is tied to the resume/pause cycle, so onSharedPreferenceChanged only fires
 * while the screen is in the foreground and getActivity() is attached.
 */
public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Action of the local broadcast sent by sendChangeLanguageBroadcast; receivers must register for
   * this exact string, spelled as it stands.
   */
  public static final String BROADCAST_LANGUAGE_CHANGED = "langauge_changed";

  public SettingFragment() {
    // Required empty public constructor
  }

  /**
   * Sets no arguments; the screen needs no input.
   */
  public static SettingFragment newInstance() {
    return new SettingFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both calls must come before addPreferencesFromResource so the preferences read and persist
    // into the named private file rather than the default shared preferences file.
    getPreferenceManager().setSharedPreferencesName(DefBattery.PRE_NAME);
    getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

    // Every key passed to findPreference in this class is used without a null check, so each one
    // must be declared in R.xml.preferences.
    addPreferencesFromResource(R.xml.preferences);
    Preference whiteListPref = findPreference("pref_edit_white_list");
    whiteListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Opens the activity first and then records the event; returning true marks the click as
        // handled.
        toWhiteListActivity();
        new TrackManager(getActivity(),
            BatteryApplication.getInstance(getActivity()).getAwsTracker(),
            BatteryApplication.getInstance(getActivity()).getGaTracker())
            .trackEvent("Settings", "Tapped", "EditWhitelist_Opened");
        return true;
      }
    });

    Preference batteryNotificationPref = findPreference("pref_battery_notification");
    batteryNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Only tracking is added here; the preference opens its own multi-select dialog.
        new TrackManager(getActivity(),
            BatteryApplication.getInstance(getActivity()).getAwsTracker(),
            BatteryApplication.getInstance(getActivity()).getGaTracker())
            .trackScreen("Dialogue_Settings_NoticePercentile");
        return true;
      }
    });

    Preference changeLanguagePref = findPreference("pref_key_language_code");
    changeLanguagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        new TrackManager(getActivity(),
            BatteryApplication.getInstance(getActivity()).getAwsTracker(),
            BatteryApplication.getInstance(getActivity()).getGaTracker())
            .trackScreen("Dialogue_Settings_ChangeLanguage");
        return true;
      }
    });

    /**
     * initialize change toolbar widget style preference
     */
    Preference notificationWidgetThemePref = findPreference("pre_key_setting_toolbar_widget");
    notificationWidgetThemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        /**
         * open the toolbar widget style activity when this preference is pressed
         */
        toNotificationWidgetThemeSettingActivity();
        // Returning false lets the Preference continue its default click handling after the style
        // activity has been started.
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The summaries are rebuilt on every resume so that changes made elsewhere appear when the
    // user comes back, such as a whitelist edited in WhiteListActivity.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    refreshBatteryNotificationPrefView();
    refreshWhiteListPrefView();
    refreshTemperatureUnitPrefView();
    refreshLanguagePrefView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Matches the registration in onResume so that no callbacks arrive while paused.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * refresh string for notification percent list
   */
  private void refreshBatteryNotificationPrefView() {
    MultiSelectListPreference batteryNotificationPref = (MultiSelectListPreference) findPreference("pref_battery_notification");
    // The summary lists the selected levels in a fixed order from 100 down to 10, whatever order
    // they were picked in; each level except 10 adds a trailing space. Example: with the 70 and 10
    // keys selected, the result is "70% 10%". With nothing selected, an empty string is formatted
    // into the summary.
    String percentage = "";
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_100))) {
      percentage += "100% ";
    }
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_70))) {
      percentage += "70% ";
    }
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_50))) {
      percentage += "50% ";
    }
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_30))) {
      percentage += "30% ";
    }
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_20))) {
      percentage += "20% ";
    }
    if (batteryNotificationPref.getValues().contains(getString(R.string.key_pref_charge_10))) {
      percentage += "10%";
    }

    batteryNotificationPref.setSummary(getString(R.string.pref_summary_battery_percent_notification, percentage));
  }

  /**
   * refresh string for white list preference
   */
  private void refreshWhiteListPrefView() {
    Preference whiteListPref = findPreference("pref_edit_white_list");
    // The count is the number of installed packages that have a whitelist row, not the raw number
    // of rows (see getWhiteListCount).
    whiteListPref.setSummary(getString(R.string.pref_summary_edit_whitelist, getWhiteListCount()));
  }

  /**
   * show current unit string into preference view
   */
  private void refreshTemperatureUnitPrefView() {
    ListPreference temperatureUnitPref = (ListPreference) findPreference("pref_temperature_unit");

    // getValue() is null when no unit has been stored yet. In that case the summary is guessed
    // from the language instead, and the stored value stays null.
    if (temperatureUnitPref.getValue() != null) {
      // Any stored value other than the Fahrenheit key shows the Celsius summary.
      if (temperatureUnitPref.getValue().equals (getString(R.string.key_pref_value_temperature_unit_f))) {
        temperatureUnitPref.setSummary(getString(R.string.pref_value_temperature_unit_f));
      } else {
        temperatureUnitPref.setSummary(getString(R.string.pref_value_temperature_unit_c));
      }
    }
    else {
      SharedPreferences sp = BatteryPrefManager.getSharedPreferences(getActivity());
      String currentLocale = BatteryPrefManager.getLanguageCode(sp);
      // A null or empty saved language code counts as unset, so the device locale decides.
      // Example: no saved code and a device language of "en" gives Fahrenheit; "ja" gives Celsius.
      if (currentLocale == null || currentLocale.equals("")) {
        currentLocale = Locale.getDefault().getLanguage();
      }
      if (currentLocale.equals(Locale.ENGLISH.getLanguage())) {
        temperatureUnitPref.setSummary(getString(R.string.pref_value_temperature_unit_f));
      }
      else {
        temperatureUnitPref.setSummary(getString(R.string.pref_value_temperature_unit_c));
      }
    }
  }

  /**
   * refresh language string to preference view
   */
  private void refreshLanguagePrefView() {
    ListPreference preference = (ListPreference)findPreference("pref_key_language_code");
    // getEntry() returns the label that matches the current value, so the summary shows the
    // language name rather than its code.
    preference.setSummary (preference.getEntry ());
  }

  /**
   * get white list from DB
   */
  private List<WhiteListEntity> getWhiteList() {
    // Each call opens its own database. The finally block closes it even if selectAll throws, and
    // the returned list is obtained before the close runs.
    BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
    SQLiteDatabase db = helper.getReadableDatabase();

    try {
      WhiteListDao dao = new WhiteListDao(db);
      return dao.selectAll();
    }
    finally {
      db.close();
    }
  }

  /**
   * get white list count - white list count is meaning count of app white list
   */
  private int getWhiteListCount() {

    // The break means each installed package is counted at most once, so duplicate whitelist rows
    // do not inflate the count. Whitelist rows for packages that are not installed are never
    // counted. Example: installed {a, b, c} and whitelist {b, x, b} give 1. The cost is packages
    // times whitelist size.
    int count = 0;
    // get all app list
    List<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(getActivity());
    // get white list
    List<WhiteListEntity> whiteList = getWhiteList();

    //check white list have in app list
    for (PackageInfoEntity entity : packageInfoList) {

      for (int i = 0; i < whiteList.size(); i++) {
        WhiteListEntity whiteListEntity = whiteList.get(i);
        if (whiteListEntity.getPackageName().equals(entity.getPackageName())) {
          count++;
          break;
        }
      }
    }

    return count;
  }

  /**
   * open white list activity
   */
  private void toWhiteListActivity() {
    // When the user returns from this activity, onResume refreshes the whitelist count shown in
    // the summary.
    Intent intent = WhiteListActivity.newInstance(getActivity());
    startActivity(intent);
  }

  /**
   * Open activity to change theme of toolbar widget
   */
  private void toNotificationWidgetThemeSettingActivity() {
    Intent intent = NotificationWidgetSettingActivity.newInstance (getActivity ());
    startActivity (intent);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    // Each switch branch looks up the preference again and reads isChecked(). Because the new
    // value is already persisted when this callback runs, the event records the state the user
    // switched to.
    if (key.equals("pre_key_setting_plug_in_out_notification")) {
      SwitchPreference cableConnectionPref = (SwitchPreference) findPreference(key);
      TrackManager trackManager = new TrackManager(getActivity(),
          BatteryApplication.getInstance(getActivity()).getAwsTracker(),
          BatteryApplication.getInstance(getActivity()).getGaTracker());
      if (cableConnectionPref.isChecked()) {
        trackManager.trackEvent("Settings", "Tapped", "ChargePlugInOut_ON");
      }
      else {
        trackManager.trackEvent("Settings", "Tapped", "ChargePlugInOut_OFF");
      }
    }

    else if (key.equals("pref_key_key_battery_dorain")) {
      SwitchPreference batteryDorainPref = (SwitchPreference) findPreference(key);
      TrackManager trackManager = new TrackManager(getActivity(),
          BatteryApplication.getInstance(getActivity()).getAwsTracker(),
          BatteryApplication.getInstance(getActivity()).getGaTracker());
      if (batteryDorainPref.isChecked()) {
        trackManager.trackEvent("Settings", "Tapped", "BatteryDrainingNotification_ON");
      }
      else {
        trackManager.trackEvent("Settings", "Tapped", "BatteryDrainingNotification_OFF");
      }
    }

    else if (key.equals("pref_key_background_apps_notification")) {
      SwitchPreference backgroundAppPref = (SwitchPreference) findPreference(key);
      TrackManager trackManager = new TrackManager(getActivity(),
          BatteryApplication.getInstance(getActivity()).getAwsTracker(),
          BatteryApplication.getInstance(getActivity()).getGaTracker());
      if (backgroundAppPref.isChecked()) {
        trackManager.trackEvent("Settings", "Tapped", "BackgroundAppsNotification_ON");
      }
      else {
        trackManager.trackEvent("Settings", "Tapped", "BackgroundAppsNotification_OFF");
      }
    }

    else if (key.equals("pref_key_battery_drain_app_notification")) {
      SwitchPreference batteryDrainAppPref = (SwitchPreference) findPreference(key);
      TrackManager trackManager = new TrackManager(getActivity(),
          BatteryApplication.getInstance(getActivity()).getAwsTracker(),
          BatteryApplication.getInstance(getActivity()).getGaTracker());
      if (batteryDrainAppPref.isChecked()) {
        trackManager.trackEvent("Settings", "Tapped", "PowerDrainingAppNotification_ON");
      }
      else {
        trackManager.trackEvent("Settings", "Tapped", "PowerDrainingAppNotification_OFF");
      }
    }

    else if (key.equals("pref_key_setting_is_enable_screen_saver")) {
      // The service is started or stopped to match the switch, so turning it off stops a running
      // saver right away and turning it on starts it without a restart.
      SwitchPreference screenSaverPref = (SwitchPreference) findPreference(key);
      Intent screenSaverService = ScreenSaverService.newInstance(getActivity());
      TrackManager trackManager = new TrackManager(getActivity(),
          BatteryApplication.getInstance(getActivity()).getAwsTracker(),
          BatteryApplication.getInstance(getActivity()).getGaTracker());
      if (screenSaverPref.isChecked()) {
        getActivity().startService(screenSaverService);
        trackManager.trackEvent("Settings", "Tapped", "ScreenSaver_ON");
      }
      else {
        getActivity().stopService(screenSaverService);
        trackManager.trackEvent("Settings", "Tapped", "ScreenSaver_OFF");
      }
    }

    else if (key.equals("pref_key_language_code")) {
      // The summary is updated first; the broadcast then lets other screens registered for
      // BROADCAST_LANGUAGE_CHANGED reload their text.
      refreshLanguagePrefView ();
      sendChangeLanguageBroadcast();
    }
    else if (key.equals("pref_temperature_unit")) {
      // Re-running the refresh shows the newly chosen unit. Because a value is now stored, the
      // language fallback is no longer used.
      refreshTemperatureUnitPrefView();
    }
  }

  public void sendChangeLanguageBroadcast () {
    // LocalBroadcastManager delivers only inside this app's process, so only in-app receivers see
    // the language change.
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance (getActivity ());
    Intent intent = new Intent (BROADCAST_LANGUAGE_CHANGED);
    localBroadcastManager.sendBroadcast (intent);
  }
}

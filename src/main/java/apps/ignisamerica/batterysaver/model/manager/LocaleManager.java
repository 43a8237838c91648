package apps.ignisamerica.batterysaver.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/** ロケール管理クラス */
public class LocaleManager {

	/**
	 * アプリで指定したロケールに変更します
	 * @param context
	 */
	public static void loadLocale(Context context) {
		SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);

		String prefLocaleStr = BatteryPrefManager.getLanguageCode(pref);

		// An empty or missing stored code falls back to the device default locale.
		Configuration config = getLocaleFromString(prefLocaleStr);
		// Replaces the whole resource configuration with one that only sets the locale.
		context.getResources().updateConfiguration(config, null);
	}

	private static Configuration getLocaleFromString(String localeStr) {
		Configuration config = new Configuration();

		if (localeStr != null && localeStr.length() > 0) {
			// Chinese needs a region to pick the script, so these two codes map to fixed locales;
			// any other code is taken as a bare language.
			if ("zh_CN".equals(localeStr)) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			} else if ("zh_TW".equals(localeStr)) {
				config.locale = Locale.TRADITIONAL_CHINESE;
			} else {
				config.locale = new Locale(localeStr);
			}
		} else {
			config.locale = Locale.getDefault();
		}

		return config;
	}

}

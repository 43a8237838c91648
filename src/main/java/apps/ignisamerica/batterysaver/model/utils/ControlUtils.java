package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

import java.util.List;
import java.util.Locale;

/** アプリの動作制御用ユーティリティクラス */
public class ControlUtils {

	/**
	 * 現在のアプリの言語が許可リストに含まれるかを判断します
	 * @param context
	 * @param allowLangList
	 */
	public static boolean isAllowLanguage(Context context, List<String> allowLangList) {
		// A null allow list always returns false.
		boolean status = false;
		if (allowLangList != null) {
			SharedPreferences pref = BatteryPrefManager.getSharedPreferences(context);
			String currentLocale = BatteryPrefManager.getLanguageCode(pref);
			// With no app language set, the device language code is used instead, for example
			// "en".
			if (currentLocale == null || currentLocale.equals("")) {//NON-NLS
				currentLocale = Locale.getDefault().getLanguage();
			}
			// A stored code such as "zh_CN" matches only if that exact string is in the list,
			// while the fallback is only a language code.
			status = allowLangList.contains(currentLocale);
		}
		return status;
	}

}

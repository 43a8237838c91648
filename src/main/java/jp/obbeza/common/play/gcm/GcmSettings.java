package jp.obbeza.common.play.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 取得したRegistrationIDをデバイスに保存し、読み込む。
 */
public class GcmSettings {

    private static final String KEY_REGISTRATION_ID = "registration_id";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * @return 保存済みのRegistrationID。無い場合は空文字。
     */
    public String getRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public void storeRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }
}

/*
 * Stores the ad delivery JSON text in private shared preferences and turns it back into an AdInfo
 * on load. AdInfoUpdater writes it after a successful fetch, and the rate managers read it on each
 * key choice.
 */
package jp.obbeza.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import jp.obbeza.ad.api.data.AdInfo;

import org.json.JSONException;

/**
 * {@link AdInfo}の設定をデバイスに保存し、読み込む。<br>
 */
public class AdSettings {

    private static final String KEY_AD_INFO = "ad_info";

    private WeakReference<Context> mContext;

    /* package */AdSettings(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    private SharedPreferences getPreferences() {
        // The preferences file is named after the runtime class, and the weakly held context must
        // still be alive when this runs.
        return mContext.get().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /* package */void setAdInfo(String value) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_AD_INFO, value);
        edit.commit();
    }

    /**
     * デバイスに保存されている{@link AdInfo}を取得する。
     * 
     * @return {@link AdInfo}
     */
    /* package */AdInfo loadAdInfo() {
        AdInfo result = null;
        final String adinfo = getPreferences().getString(KEY_AD_INFO, null);
        // The result is null both when nothing has been saved and when the saved text fails to
        // parse.
        if (null != adinfo) {
            try {
                result = AdInfo.parse(adinfo);
            } catch (JSONException e) {
                // 無視。
            }
        }
        return result;
    }
}

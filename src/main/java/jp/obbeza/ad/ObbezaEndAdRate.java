/*
 * Weights keys by the end section of the stored AdInfo; with no valid stored info, getAdKey
 * returns its fallback key.
 */
package jp.obbeza.ad;

import android.content.Context;

import java.util.Map;

import jp.obbeza.ad.api.data.AdInfo;

public class ObbezaEndAdRate extends AdRateManager {

    @Override
    protected Map<String, Integer> getAdKeyMap(Context context) {
        AdSettings settings = new AdSettings(context);
        AdInfo adinfo = settings.loadAdInfo();
        return (null == adinfo) ? null : adinfo.endAd;
    }
}

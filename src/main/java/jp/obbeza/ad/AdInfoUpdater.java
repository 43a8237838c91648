/*
 * Fetches the ad delivery JSON from the server, parses it into an AdInfo and, only when it parses,
 * saves the raw text through AdSettings so the rate managers can read it later. The network
 * request runs on the calling thread, and every failure (bad URL, I/O or HTTP error, unparsable
 * JSON) collapses into a null result.
 */
package jp.obbeza.ad;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import jp.obbeza.ad.api.AdInfoJson;
import jp.obbeza.ad.api.data.AdInfo;
import jp.obbeza.common.net.HttpException;

import org.json.JSONException;

/**
 * 広告配信情報を更新する。<br>
 */
class AdInfoUpdater {

    /**
     * Held weakly so a pending update does not keep the context alive; if it has been collected,
     * update still returns the parsed result but skips saving it.
     */
    private final WeakReference<Context> mContext;
    private final String mAuthority;
    private final String mAppDir;

    public AdInfoUpdater(Context context, String authority, String adDir) {
        mContext = new WeakReference<Context>(context);
        mAuthority = authority;
        mAppDir = adDir;
    }

    /**
     * 広告配信情報を更新する。<br>
     * 
     * @return 広告配信情報
     */
    public AdInfo update() {
        AdInfoJson adjson;
        try {
            adjson = new AdInfoJson(mAuthority, mAppDir);
        } catch (MalformedURLException e) {
            return null;
        }

        String jsonstr;
        try {
            jsonstr = adjson.get();
        } catch (IOException e) {
            return null;
        } catch (HttpException e) {
            return null;
        }

        AdInfo adinfo;
        try {
            adinfo = AdInfo.parse(jsonstr);
        } catch (JSONException e) {
            return null;
        }

        Context context = mContext.get();
        if (context != null) {
            // 解析できたJSONをそのまま保存しておく。
            AdSettings settings = new AdSettings(context);
            settings.setAdInfo(jsonstr);
        }
        return adinfo;
    }
}

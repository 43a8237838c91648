/*
 * Builds the URL of the ads.json file under an app directory on a given host, over plain http, for
 * SimpleHttpGet to fetch.
 */
package jp.obbeza.ad.api;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obbeza.common.net.SimpleHttpGet;

/**
 * 広告配信情報のJSONファイルにアクセスする。<br>
 * <ul>
 * <li>http://{authority}/{app_dir}/ads.json</li>
 * </ul>
 */
public class AdInfoJson extends SimpleHttpGet {

    private static final String SCHEME = "http";
    private static final String PATH = "ads.json";

    private final URL mURL;

    /**
     * コンストラクタ。
     * 
     * @param authority 広告配信情報JSONが取得できるドメイン。
     * @param appPath 広告配信情報JSONが取得できるアプリディレクトリ名。
     * @throws MalformedURLException 不正なURIであった場合。
     */
    public AdInfoJson(String authority, String appPath) throws MalformedURLException {

        // Adds a trailing slash only when it is missing, so app and app/ both give the path
        // /app/ads.json; appPath must not be empty.
        if (!String.valueOf(appPath.charAt(appPath.length() - 1)).equals("/")) {
            appPath = appPath + "/";
        }
        mURL = new URL(SCHEME, authority, "/" + appPath + PATH);
    }

    @Override
    public URL getURL() {
        return mURL;
    }
}

package jp.obbeza.promotion.api;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obbeza.common.net.SimpleHttpGet;

public class Applications extends SimpleHttpGet {
    private static final String SCHEME = "http";
    private static final String PATH = "/api/v1/android/applications.json";
    private static final String PARAM_PACKAGE = "package";

    private final URL mURL;

    public Applications(String authority, String packageName) throws MalformedURLException {
        mURL = new URL(SCHEME, authority, PATH + "?" + PARAM_PACKAGE + "=" + packageName);
    }

    @Override
    public URL getURL() {
        return mURL;
    }
}

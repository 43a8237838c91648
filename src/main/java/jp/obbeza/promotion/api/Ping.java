package jp.obbeza.promotion.api;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obbeza.common.net.SimpleHttpPost;

public class Ping extends SimpleHttpPost {
    private static String SCHEME = "http";
    private static String PATH = "/api/v1/android/messages/%1$s/ping";

    private final URL mURL;

    public Ping(String authority, String pid) throws MalformedURLException {
        mURL = new URL(SCHEME, authority, String.format(PATH, pid));
    }

    @Override
    public URL getURL() {
        return mURL;
    }
}

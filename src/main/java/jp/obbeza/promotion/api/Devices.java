package jp.obbeza.promotion.api;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

import jp.obbeza.common.net.SimpleHttpPost;

public class Devices extends SimpleHttpPost {
    private static final String SCHEME = "http";
    private static final String PATH = "/api/v1/android/devices";
    private static final String PARAM_DEVICE_PACKAGE = "device[package]";
    private static final String PARAM_DEVICE_REGISTRATION_ID = "device[registration_id]";
    private static final String PARAM_DEVICE_UUID = "device[uuid]";
    private static final String PARAM_DEVICE_TIMEZONE = "device[timezone]";
    private static final String PARAM_DEVICE_CARRIER = "device[carrier]";
    private static final String PARAM_DEVICE_MODEL_NAME = "device[model_name]";
    private static final String PARAM_DEVICE_VERSION = "device[version]";

    private final URL mURL;

    public Devices(String authority, String packageName, String uuid, String registrationId)
            throws MalformedURLException {
        mURL = new URL(SCHEME, authority, PATH);

        addParameter(PARAM_DEVICE_PACKAGE, packageName);
        addParameter(PARAM_DEVICE_REGISTRATION_ID, registrationId);
        addParameter(PARAM_DEVICE_UUID, uuid);
        addParameter(PARAM_DEVICE_TIMEZONE, TimeZone.getDefault().getID());
        addParameter(PARAM_DEVICE_CARRIER, Build.BRAND);
        addParameter(PARAM_DEVICE_MODEL_NAME, Build.MANUFACTURER + " " + Build.MODEL);
        addParameter(PARAM_DEVICE_VERSION, String.valueOf(Build.VERSION.SDK_INT));
    }

    @Override
    public URL getURL() {
        return mURL;
    }
}

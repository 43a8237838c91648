// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging,
// play-services-gcm), which the registry does not serve. There is no GCM server: register()
// issues a registration id of its own, stable for the app and its sender ids.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder id = new StringBuilder("standin-").append(mPackageName);
        for (String senderId : senderIds) {
            id.append(':').append(senderId);
        }
        return id.toString();
    }
}

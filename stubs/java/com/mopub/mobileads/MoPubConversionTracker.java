// Stand-in for MoPub SDK 4.x (com.mopub.mobileads.MoPubConversionTracker), which no registry serves.
// Sends nothing; it only remembers, once per install, that the app open was reported.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubConversionTracker {
    private static final String PREFS = "mopubSettings";

    public void reportAppOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = context.getPackageName() + " tracked";
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
    }
}

// Plain stand-in for the AWS Mobile Analytics SDK, which is not served: it keeps no session and
// sends nothing. Only the members this app calls.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {

    private static MobileAnalyticsManager instance;

    private final EventClient eventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    /**
     * Returns the one manager of the process; the ids must be given as in the real SDK.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                          String identityPoolId) throws InitializationException {
        if (context == null || appId == null || identityPoolId == null) {
            throw new InitializationException("context, appId and identityPoolId are required");
        }
        if (instance == null) {
            instance = new MobileAnalyticsManager();
        }
        return instance;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}

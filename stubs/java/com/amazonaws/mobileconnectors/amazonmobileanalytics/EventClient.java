// Plain stand-in for the AWS Mobile Analytics SDK, which is not served: it keeps no session and
// sends nothing. Only the members this app calls.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent();
    }

    /** The real SDK queues the event for upload; this stand-in drops it. */
    public void recordEvent(AnalyticsEvent event) {
    }
}

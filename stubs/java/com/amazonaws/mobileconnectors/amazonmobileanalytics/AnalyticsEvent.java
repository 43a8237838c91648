// Plain stand-in for the AWS Mobile Analytics SDK, which is not served: it keeps no session and
// sends nothing. Only the members this app calls.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/** An event created by EventClient.createEvent; this stand-in carries nothing. */
public class AnalyticsEvent {

    AnalyticsEvent() {
    }
}

// Plain stand-in for the AWS Mobile Analytics SDK, which is not served: it keeps no session and
// sends nothing. Only the members this app calls.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}

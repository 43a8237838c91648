// Stand-in for MoPub SDK 4.x (com.mopub.mobileads.MoPubErrorCode), which no registry serves.
package com.mopub.mobileads;

/** Why an ad did not load. The stand-in ad service only ever reports NO_FILL. */
public enum MoPubErrorCode {
    NO_FILL
}

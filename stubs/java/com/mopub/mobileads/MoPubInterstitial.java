// Stand-in for MoPub SDK 4.x (com.mopub.mobileads.MoPubInterstitial), which no registry serves.
// An ad service that has no ads: load() reports NO_FILL to the listener, and nothing is shown.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /** No ad is ever available: the listener (if any, and not destroyed) hears NO_FILL. */
    public void load() {
        if (mActivity != null && mListener != null) {
            mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public boolean isReady() {
        return false;
    }

    /** Shows the ad when one is ready; never the case here. */
    public boolean show() {
        return isReady();
    }

    public void destroy() {
        mActivity = null;
        mListener = null;
    }
}

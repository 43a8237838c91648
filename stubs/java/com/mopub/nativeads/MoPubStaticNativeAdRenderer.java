// Stand-in for MoPub SDK 4.x (com.mopub.nativeads.MoPubStaticNativeAdRenderer), which no registry
// serves. Keeps the view binder an ad row would be rendered with.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public ViewBinder getViewBinder() {
        return mViewBinder;
    }
}

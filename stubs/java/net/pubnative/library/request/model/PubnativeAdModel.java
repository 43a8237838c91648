// Stand-in for the Pubnative library's ad model (net.pubnative.library.request.model), which no
// registry serves. PubnativeRequestAPIResponseModel only names it as its list element type.
package net.pubnative.library.request.model;

public class PubnativeAdModel {
}

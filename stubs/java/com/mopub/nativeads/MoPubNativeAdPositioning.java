// Stand-in for MoPub SDK 4.x (com.mopub.nativeads.MoPubNativeAdPositioning), which no registry
// serves. Where ads would go in a list: fixed by the client, or decided by the ad server.
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public final class MoPubNativeAdPositioning {

    public static class MoPubClientPositioning {
        private final List<Integer> mFixedPositions = new ArrayList<Integer>();

        public MoPubClientPositioning addFixedPosition(int position) {
            if (position >= 0 && !mFixedPositions.contains(position)) {
                mFixedPositions.add(position);
            }
            return this;
        }

        public List<Integer> getFixedPositions() {
            return mFixedPositions;
        }
    }

    public static class MoPubServerPositioning {
    }

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }
}

// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves. Keeps the kits it
// is started with; it reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** Starts Fabric once; later calls return the running instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    public List<Kit> getKits() {
        return mKits;
    }
}

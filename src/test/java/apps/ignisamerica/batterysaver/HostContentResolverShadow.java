package apps.ignisamerica.batterysaver;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: Robolectric has no content service behind ContentResolver's sync-status
 * listeners, which the Optimize section registers. Everything else stays Robolectric's.
 */
@Implements(ContentResolver.class)
public class HostContentResolverShadow extends ShadowContentResolver {

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}

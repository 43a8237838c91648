// Stand-in for apps.init.PluginHelper, an outside plugin library no registry serves. It only
// remembers the application context it was started with.
package apps.init;

import android.content.Context;

public class PluginHelper {
    private static Context appContext;

    public static void initPlugin(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}

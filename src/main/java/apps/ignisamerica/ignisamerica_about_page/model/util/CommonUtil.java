package apps.ignisamerica.ignisamerica_about_page.model.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

public class CommonUtil {

    /**
     * The Play Store page of the installed app, opened directly in the store app.
     *
     * @throws PackageManager.NameNotFoundException if the app's package cannot be found
     */
    public static String getStoreDirectLink(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        return "market://details?id=" + packageName;
    }

    public static Drawable getDrawableResource(Context context, @DrawableRes int resourceId) {
        return ContextCompat.getDrawable(context, resourceId);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}

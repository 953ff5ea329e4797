package via.rider.util;

import android.content.Context;

/**
 * Tells whether another app is installed and can be opened.
 */
public class AppInstallChecker {

    public static boolean isAppLaunchable(Context context, String packageName) {
        // An installed app without a launch intent counts as not launchable.
        return context != null && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}

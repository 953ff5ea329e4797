/*
 * Reads the first locale of the resources' configuration as a string such as "en_US", falling back
 * to the default locale when none is set.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The locale the app's resources use.
 */
public class LocaleUtils {

    /**
     * e.g. "en_US".
     */
    public static String getLocale(Context context) {
        // API 24 added a locale list; older versions expose only the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= 24
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        return (locale != null ? locale : Locale.getDefault()).toString();
    }
}

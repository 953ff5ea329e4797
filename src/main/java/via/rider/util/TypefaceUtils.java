package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {

    /**
     * Cache keyed by asset path and shared across the process, so repeated calls reuse one
     * Typeface per path.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    // Given string ID representing the path, return the font
    public static Typeface getTypeface(Context context, int stringTypefacePath) {
        String path = context.getString(stringTypefacePath);
        return getTypefaceFromAsset(context, path);
    }

    /**
     * Obtains the specified Typeface. The Typeface must be specified as an asset path.
     *
     * Typefaces obtained through this function are cached for later calls.
     *
     * @param context  The application's environment.
     * @param fontPath The path of the font to obtain.
     * @return The specified Typeface, or Typeface.DEFAULT on failure.
     */
    public static Typeface getTypefaceFromAsset(Context context, String fontPath) {
        if (typefaceCache == null) {
            typefaceCache = new HashMap<>();
        }

        // Look up font in cache
        synchronized (typefaceCache) {
            Typeface tf = typefaceCache.get(fontPath);
            if (tf != null) {
                return tf;
            } else {
                // Hasn't been created yet, so we'll do that now
                tf = Typeface.createFromAsset(context.getAssets(), fontPath);
                // Only non-null results are cached, so a path that fails is retried on every call.
                if (tf != null) {
                    // Saves font in cache, and return it
                    typefaceCache.put(fontPath, tf);
                    return tf;
                }
            }
        }
        // Failed to load the font, so will return system default font
        return Typeface.DEFAULT;
    }

    /**
     * Applies the specified Typeface on the given TextView.
     *
     * @param context  The application's environment.
     * @param fontPath The path of the font to obtain.
     * @param textView The TextView object to display text in.
     */
    public static void applyTypeface(Context context, String fontPath, TextView textView) {
        Typeface tf = getTypefaceFromAsset(context, fontPath);
        // A null textView is ignored.
        if (tf != null && textView != null) {
            textView.setTypeface(tf);
        }
    }
}

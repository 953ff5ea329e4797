/*
 * Converts density-independent pixels to pixels using the display's metrics, and seconds to whole
 * minutes.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public class CalculationUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Whole minutes, rounded to the nearest.
     */
    public static long secondsToMinutes(double seconds) {
        // Math.round rounds halves up: 90 seconds gives 1.5 and so 2, and 29 seconds gives 0.
        return Math.round(seconds / 60);
    }
}

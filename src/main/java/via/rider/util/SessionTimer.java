package via.rider.util;

import android.os.SystemClock;

/**
 * Start time of the current booking session; the session starts again each time the map returns
 * to the pickup step.
 */
public class SessionTimer {

    /**
     * elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
     */
    private static long sessionStartMillis = SystemClock.elapsedRealtime();

    public static void reset() {
        sessionStartMillis = SystemClock.elapsedRealtime();
    }
}

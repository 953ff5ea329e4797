/*
 * Records named start times in one shared instance and reports how many seconds have passed since
 * them. markStartTime stores the current clock in milliseconds under an event name,
 * getElapsedSeconds subtracts that from the current time and divides by 1000, and
 * getCappedDuration turns the result into a string no larger than 150 seconds.
 */
package via.rider.bus;

import java.util.ArrayList;
import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;

public class DurationTracker {

    private static final ViaLogger logger = ViaLogger.getLogger(DurationTracker.class);
    private static DurationTracker instance = null;
    /**
     * Upper limit for reported durations: 200.0 elapsed seconds is reported as "150.0", while 12.5
     * seconds is reported as "12.5".
     */
    private static final Double capSeconds = 150d;

    /**
     * Keyed by event name, so calling markStartTime again for the same name replaces its earlier
     * start.
     */
    private HashMap<String, Long> startTimes;

    private DurationTracker() {
        startTimes = new HashMap<>();
        ArrayList<String> endImpressionDurationParam = new ArrayList<>();
    }

    public static DurationTracker getInstance() {
        if (instance == null) {
            instance = new DurationTracker();
        }
        return instance;
    }

    public String getCappedDuration(String eventName) {
        Double durationSeconds = getElapsedSeconds(eventName);
        // An event that was never marked has no elapsed time and also reports the cap string, the
        // same as one that ran too long.
        if (durationSeconds == null || (capSeconds != null && durationSeconds >= capSeconds)) {
            return (capSeconds == null ? null : capSeconds.toString());
        } else {
            return String.valueOf(durationSeconds);
        }
    }

    public void markStartTime(String eventName) {
        logger.debug("saveDurationStartTime(): " + "eventName=" + eventName + " System.currentTimeMillis()=" + System.currentTimeMillis());
        startTimes.put(eventName, System.currentTimeMillis());
    }

    public Double getElapsedSeconds(String eventName) {
        Long from = startTimes.get(eventName);
        Long to = System.currentTimeMillis();

        if (from == null || to == null) {
            return null;
        } else {
            // Example: a start of 1000 ms read at 3500 ms gives 2.5 seconds.
            return (to - from.doubleValue()) / 1000.0;
        }
    }
}

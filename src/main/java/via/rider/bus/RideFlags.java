/*
 * Keeps one shared instance of four ride-state flags, along with timeout values per ride state.
 */
package via.rider.bus;

/**
 * Process-wide holder of the boarded, ride-pending, battery-efficient-mode and battery-popup flags,
 * which start false and are set only by callers.
 */
public class RideFlags {
    private static RideFlags instance;

    private RideFlags() {
    }

    /**
     * Each state maps to a timeout in milliseconds; for example, WFR_VAN_CLOSE.getTimeoutMs()
     * returns 10000.
     */
    public enum RideTimeout {
        NO_RIDE(30000),
        WFR_VAN_FAR(40000),
        WFR_VAN_CLOSE(10000),
        BOARDED(40000);

        int timeoutMs;

        RideTimeout(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }
    }

    private boolean boarded = false;
    private boolean ridePending = false;
    private boolean batteryEfficientMode = false;
    private boolean batteryPopupShown = false;

    /**
     * Creates the instance on the first call and returns the same one on every later call, so
     * flags set anywhere can be read everywhere.
     */
    public static RideFlags getInstance() {
        if (instance == null) {
            instance = new RideFlags();
        }
        return instance;
    }

    public void setBoarded(boolean boarded) {
        this.boarded = boarded;
    }

    public void setRidePending(boolean ridePending) {
        this.ridePending = ridePending;
    }

    public void setBatteryEfficientMode(boolean batteryEfficientMode) {
        this.batteryEfficientMode = batteryEfficientMode;
    }

    public void setBatteryPopupShown(boolean batteryPopupShown) {
        this.batteryPopupShown = batteryPopupShown;
    }

    public boolean isBatteryEfficientModeOn() {
        return batteryEfficientMode;
    }

    public boolean isBatteryPopupShown() {
        return batteryPopupShown;
    }

    public boolean isBoarded() {
        return boarded;
    }

    public boolean isRidePending() {
        return ridePending;
    }
}

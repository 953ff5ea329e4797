/*
 * Holds the creation time, dismissal flag, last display time and ride id of an item, with setters
 * for the mutable parts.
 */
package via.rider.model;

import java.io.Serializable;

/**
 * Creation time, dismissal flag, last display time and ride of something shown to the rider.
 */
public class TimestampedState implements Serializable {
    private long createdAt;
    /**
     * Starts as false until setDismissed changes it.
     */
    private boolean dismissed;
    private long lastShownAt;
    private long rideId;

    public TimestampedState(long createdAt) {
        // Starts at -1 until setLastShownAt is called, so -1 means no display time has been
        // recorded.
        this.lastShownAt = -1;
        this.createdAt = createdAt;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setLastShownAt(long lastShownAt) {
        this.lastShownAt = lastShownAt;
    }

    public long getLastShownAt() {
        return lastShownAt;
    }

    public void setRideId(long rideId) {
        this.rideId = rideId;
    }
}

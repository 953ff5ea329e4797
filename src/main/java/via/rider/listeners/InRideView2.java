package via.rider.listeners;

import via.rider.callbacks.ResponseCallback;

/**
 * The in-ride screen's presenter: receives the enjoy-the-ride strings and tells whether tipping is
 * allowed.
 */
public interface InRideView2 extends ResponseCallback {

    /**
     * Whether tipping may be offered during this ride.
     */
    boolean isTippingAllowed();
}

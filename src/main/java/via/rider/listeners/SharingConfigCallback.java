package via.rider.listeners;

import via.rider.frontend.response.SharingOptionsResponse;

/**
 * Receives the share configuration, or the reason it could not be had.
 */
public interface SharingConfigCallback {

    void onConfigLoaded(SharingOptionsResponse response);

    /**
     * error is the cause when the share configuration could not be loaded.
     */
    void onConfigFailed(Throwable error);
}

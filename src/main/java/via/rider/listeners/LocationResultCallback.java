package via.rider.listeners;

/**
 * Told whether a location check passed.
 */
public interface LocationResultCallback {

    /**
     * success is false when the check failed.
     */
    void onResult(boolean success);
}

package via.rider.listeners;

/**
 * Told whether an operation of the API client succeeded.
 */
public interface ApiClientCallback {

    /**
     * success is false when the operation failed.
     */
    void onResult(boolean success);
}

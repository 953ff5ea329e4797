package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

/**
 * Receives the error of a failed request, on the main thread.
 */
public interface ErrorListener {

    /**
     * This is called after any retries, with isFinishedRetries() true.
     */
    void onErrorResponse(APIError error);
}

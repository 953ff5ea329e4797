package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/**
 * Carries an API error the rider has acknowledged.
 */
public class ApiErrorEvent {

    private final APIError error;

    /**
     * Wraps the error unchanged so subscribers can read its details.
     */
    public ApiErrorEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}

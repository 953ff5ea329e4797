package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/**
 * An error the server reported and described; the base of every named server error.
 */
public class TException extends APIError {

    /**
     * Every named server error hands its message through here to APIError.
     */
    public TException(String message) {
        super(message);
    }
}

package via.rider.listeners;

import androidx.annotation.NonNull;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Receives the single-sign-on login URL, or the error of fetching it.
 */
public interface SsoUrlListener {

    void onSsoUrlReceived(@NonNull SsoLoginUrlResponse response);

    /**
     * Called with the error when fetching the login URL fails.
     */
    void onSsoUrlError(APIError error);
}

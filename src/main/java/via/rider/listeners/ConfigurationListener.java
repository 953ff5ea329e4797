package via.rider.listeners;

import via.rider.frontend.response.AppConfigResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Receives the rider configuration, or the error of loading it.
 */
public interface ConfigurationListener {

    /**
     * Called with the loaded rider configuration.
     */
    void onConfigurationReceived(AppConfigResponse config);

    /**
     * Called with the error when loading the configuration fails.
     */
    void onConfigurationError(APIError error);
}

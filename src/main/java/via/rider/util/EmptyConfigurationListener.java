/*
 * Implements every ConfigurationListener callback as a no-op so a caller can subclass it and
 * override only what it needs, as loadForCity does with onRiderConfigurationLoaded. Results and
 * errors that are not overridden are dropped silently.
 */
package via.rider.util;

import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.frontend.error.APIError;

public class EmptyConfigurationListener implements ConfigurationLoader.ConfigurationListener {

    @Override
    public void onRiderConfigurationLoaded(AppConfigResponse response) {

    }

    @Override
    public void onFeatureTogglesLoaded(SharingOptionsResponse response) {

    }

    @Override
    public void onAccountLoaded(FeatureToggleConfig response) {

    }

    @Override
    public void onAccountDetailsLoaded(AccountResponse response) {

    }

    @Override
    public void onConfigurationError(APIError error) {

    }

}

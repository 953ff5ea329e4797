/*
 * Fetches rider configuration and related account data for a city and hands each response to a
 * ConfigurationListener. loadConfigurations compares the previous and current city ids to choose
 * between the full set of city requests and the rider-configuration request alone. With an
 * unchanged city and onlyConfigToggles set, it sends nothing. loadForCity sends only the
 * rider-configuration request for the stored city and saves the answer. Every path builds its
 * requests from the stored credentials and client headers and shares fetchRiderConfiguration,
 * whose failure is the only one passed to the listener.
 */
package via.rider.util;

import android.content.Context;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.RiderApiConstants;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.GetFeatureTogglesRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.GetRiderConfigurationRequest;
import via.rider.frontend.request.GetSharingOptionsRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;

public class ConfigurationLoader {

    private static final ViaLogger logger = ViaLogger.getLogger(ConfigurationLoader.class);

    public static void loadConfigurations(ViaRiderActivity activity,
                                          Long previousCityId,
                                          Long currentCityId,
                                          ConfigurationListener listener,
                                          boolean onlyConfigToggles) {

        // When no credentials are stored, null is passed into every request.
        Credentials2 credentials = new CredentialsRepository(activity).getCredentials().orElse(null);
        ClientDetails clientDetails = activity.createRequestHeaders();

        // E.g. previous 3 and current 7 sends all four city requests, while previous 7 and current
        // 7 sends only the rider-configuration request, or nothing when onlyConfigToggles is true.
        if (isCityChanged(previousCityId, currentCityId)) {
            if (currentCityId.longValue() == AppConstants.StateIds.unsetId.longValue()) {
                fetchConfigurationsUnless(currentCityId, listener, onlyConfigToggles, credentials, clientDetails);
            } else {
                fetchCityConfigurations(currentCityId, listener, credentials, clientDetails);
            }
        } else {
            fetchConfigurationsUnless(currentCityId, listener, onlyConfigToggles, credentials, clientDetails);
        }
    }

    /**
     * Sends four independent requests for the city: feature toggles, rider configuration, profile
     * and sharing options. Callbacks are routed by the code, not by method name: the
     * feature-toggle response goes to onAccountLoaded and the sharing-options response goes to
     * onFeatureTogglesLoaded. Errors from the feature-toggle, profile and sharing-options requests
     * are only logged.
     */
    private static void fetchCityConfigurations(Long cityId, ConfigurationListener listener,
                                                Credentials2 credentials,
                                                ClientDetails clientDetails) {
        logger.debug("updateCityConfigurations has started");
        GetFeatureTogglesRequest getFeatureTogglesRequest = new GetFeatureTogglesRequest(credentials, cityId, clientDetails, RiderApiConstants.SUPPORTED_PAYMENT_METHODS, featureToggleResponse -> {
            listener.onAccountLoaded(featureToggleResponse);
        }, error -> {
            logger.error("getFeatureToggles onErrorResponse: ", error);
        });
        getFeatureTogglesRequest.send();

        fetchRiderConfiguration(cityId, listener, credentials, clientDetails);

        GetProfileRequest getProfileRequest = new GetProfileRequest(credentials, cityId, clientDetails, false, response -> {
            listener.onAccountDetailsLoaded(response);
        }, error -> {
            logger.error("getAccountRequest onErrorResponse", error);
        });
        getProfileRequest.send();

        GetSharingOptionsRequest getSharingOptionsRequest = new GetSharingOptionsRequest(credentials, cityId, clientDetails, response -> {
            listener.onFeatureTogglesLoaded(response);
        }, error -> {
            logger.error("getAccountRequest onErrorResponse", error);
        });
        getSharingOptionsRequest.send();
    }

    /**
     * Sends the rider-configuration request unless onlyConfigToggles is set, in which case nothing
     * is fetched.
     */
    private static void fetchConfigurationsUnless(Long cityId, ConfigurationListener listener, boolean onlyConfigToggles,
                                                  Credentials2 credentials, ClientDetails clientDetails) {
        if (!onlyConfigToggles) {
            fetchRiderConfiguration(cityId, listener, credentials, clientDetails);
        }
    }

    /**
     * Fetches the rider configuration for the city stored in CityRepository. On success it saves
     * the response, notifies the repository and publishes it to the app's data component. A
     * failure is only logged, because the empty listener ignores onConfigurationError.
     */
    public static void loadForCity(Context context) {
        final Long cityId = new CityRepository(context).getCity().getCityId();
        Credentials2 credentials = new CredentialsRepository(context).getCredentials().orElse(null);
        ClientDetails clientDetails = new DeviceInfoProvider(context).buildRequest();

        fetchRiderConfiguration(cityId, new EmptyConfigurationListener() {
            @Override
            public void onRiderConfigurationLoaded(AppConfigResponse response) {
                RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(context);
                riderConfigurationRepository.save(response);
                riderConfigurationRepository.onConfigurationReceived();
                ViaRiderApplication.getInstance().getDataComponent().setRiderConfiguration(response);
            }
        }, credentials, clientDetails);
    }

    /**
     * On success the AppConfigResponse goes to onRiderConfigurationLoaded; on failure the APIError
     * is logged and forwarded to onConfigurationError.
     */
    private static void fetchRiderConfiguration(Long cityId, ConfigurationListener listener, Credentials2 credentials,
                                                ClientDetails clientDetails) {
        GetRiderConfigurationRequest getRiderConfigurationRequest = new GetRiderConfigurationRequest(credentials, cityId, clientDetails, response -> {
            listener.onRiderConfigurationLoaded(response);
        }, error -> {
            logger.error("getRiderConfiguration onErrorResponse", error);
            listener.onConfigurationError(error);
        }, true);
        getRiderConfigurationRequest.send();
    }

    /**
     * A null current id, an id at or below unsetId, or an id equal to the previous one all count
     * as unchanged. A null previous id with a valid current id counts as a change.
     */
    static boolean isCityChanged(Long previousCityId, Long currentCityId) {
        return currentCityId != null && currentCityId > AppConstants.StateIds.unsetId && !currentCityId.equals(previousCityId);
    }

    /**
     * Receives the results of the configuration requests; extending EmptyConfigurationListener
     * lets a caller override only the callbacks it needs.
     */
    public interface ConfigurationListener {

        void onRiderConfigurationLoaded(AppConfigResponse response);

        void onFeatureTogglesLoaded(SharingOptionsResponse response);

        void onAccountLoaded(FeatureToggleConfig response);

        void onAccountDetailsLoaded(AccountResponse response);

        void onConfigurationError(APIError error);
    }
}

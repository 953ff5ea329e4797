/*
 * Requests the rider configuration for a city through getRiderConfigurations, typed as
 * AppConfigResponse. The constructor wraps credentials, city and client details in a CityRequest2
 * and hands it with both listeners to BaseRequest. createCall turns the stored body into the
 * Retrofit Call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getRiderConfigurations}. The refresh-ride flag is taken from callers; the body has no field for it.
 */
public class GetRiderConfigurationRequest extends BaseRequest<AppConfigResponse, CityRequest2> {

    /**
     * Here the listeners come before refreshRide, whereas GetProfileRequest puts its flag before
     * them. Callers must match this order.
     */
    public GetRiderConfigurationRequest(Credentials2 credentials,
                                        Long cityId,
                                        ClientDetails clientDetails,
                                        ResponseListener<AppConfigResponse> listener,
                                        ErrorListener errorListener,
                                        boolean refreshRide) {
        super(new CityRequest2(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Builds the unsent Call from the stored body.
     */
    @Override
    protected Call<AppConfigResponse> createCall() {
        return getViaApi().getRiderConfigurations(getRequestBody());
    }
}

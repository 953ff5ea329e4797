/*
 * Requests the sharing configuration of a city through getShareConfigurations, typed as
 * SharingOptionsResponse. The constructor builds the body and passes it with the listeners to
 * BaseRequest.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getShareConfigurations}.
 */
public class GetSharingOptionsRequest extends BaseRequest<SharingOptionsResponse, CityRequest> {

    /**
     * The body here is CityRequest, not the CityRequest2 used by the other city-only requests in
     * this package. The class's generic body type must change along with it if the body is
     * switched.
     */
    public GetSharingOptionsRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    ResponseListener<SharingOptionsResponse> listener,
                                    ErrorListener errorListener) {
        super(new CityRequest(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Builds the unsent Call from the stored CityRequest.
     */
    @Override
    protected Call<SharingOptionsResponse> createCall() {
        return getViaApi().getShareConfigurations(getRequestBody());
    }
}

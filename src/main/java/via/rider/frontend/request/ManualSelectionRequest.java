/*
 * Fetches manual selection whitelists for a polygon and location type through
 * getManualSelectionWhitelists. The constructor builds the request2 ManualSelectionRequest body,
 * and createCall sends it, typed as ManualSelectionWhitelistsResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.geo.LocationType;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getManualSelectionWhitelists}.
 */
public class ManualSelectionRequest extends BaseRequest<ManualSelectionWhitelistsResponse, via.rider.frontend.request2.ManualSelectionRequest> {

    /**
     * The body class has the same simple name as this class, so it is written fully qualified. Its
     * constructor takes credentials, client details, polygonId, locationType and cityId in that
     * order, unlike this constructor, so each argument is moved when passed on. polygonId is a
     * primitive int and cannot be null.
     */
    public ManualSelectionRequest(Credentials2 credentials,
                                  int polygonId,
                                  Long cityId,
                                  ClientDetails clientDetails,
                                  LocationType locationType,
                                  ResponseListener<ManualSelectionWhitelistsResponse> listener,
                                  ErrorListener errorListener) {
        super(new via.rider.frontend.request2.ManualSelectionRequest(credentials, clientDetails, polygonId, locationType, cityId), listener, errorListener);
    }

    /**
     * Builds the unsent Call from the stored body.
     */
    @Override
    protected Call<ManualSelectionWhitelistsResponse> createCall() {
        return getViaApi().getManualSelectionWhitelists(getRequestBody());
    }
}

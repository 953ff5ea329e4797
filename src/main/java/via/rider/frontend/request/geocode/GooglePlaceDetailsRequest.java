/*
 * Unlike the ViaApi requests, this one has no request body: it passes null to BaseRequest with
 * Void as the body type. It keeps the place id, API key and session token in its own fields and
 * uses getGoogleApi() to build the places call from them.
 */
package via.rider.frontend.request.geocode;

import retrofit2.Call;

import via.rider.frontend.response.PlacesResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code GoogleApi.getPlaces}: the details (address, location) of one place id, in the
 * given autocomplete session.
 */
public class GooglePlaceDetailsRequest extends BaseRequest<PlacesResponse, Void> {

    private final String placeId;
    private final String apiKey;
    private final String sessionToken;

    public GooglePlaceDetailsRequest(String placeId, String apiKey, String sessionToken,
                                     ResponseListener<PlacesResponse> listener, ErrorListener errorListener) {
        super(null, listener, errorListener);
        this.placeId = placeId;
        this.apiKey = apiKey;
        this.sessionToken = sessionToken;
    }

    @Override
    protected Call<PlacesResponse> createCall() {
        return getGoogleApi().getPlaces(placeId, apiKey, sessionToken);
    }
}

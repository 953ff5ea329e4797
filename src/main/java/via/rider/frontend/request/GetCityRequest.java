/*
 * Resolves a city from a location. The constructor converts the model LatLng into the LatLng2 that
 * the LocationRequest body expects, then builds that body with the city id, client details and
 * credentials. createCall sends it through getCity for a CityResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request2.LocationRequest;
import via.rider.frontend.response.CityResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getCity}.
 */
public class GetCityRequest extends BaseRequest<CityResponse, LocationRequest> {

    /**
     * location may be null. toLatLng2 then yields null, and the body is built without a point
     * while cityId is still passed.
     */
    public GetCityRequest(LatLng location,
                          Long cityId,
                          ClientDetails clientDetails,
                          Credentials2 credentials,
                          ResponseListener<CityResponse> listener,
                          ErrorListener errorListener) {
        super(new LocationRequest(toLatLng2(location), cityId, clientDetails, credentials), listener, errorListener);
    }

    @Override
    protected Call<CityResponse> createCall() {
        return getViaApi().getCity(getRequestBody());
    }

    /**
     * Copies latitude and longitude into a new LatLng2, so (40.7, -74.0) becomes LatLng2(40.7,
     * -74.0). It returns null for a null location, so the constructor never dereferences a missing
     * one.
     */
    private static LatLng2 toLatLng2(LatLng location) {
        return location != null ? new LatLng2(location.getLat(), location.getLng()) : null;
    }
}

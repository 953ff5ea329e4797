/*
 * Adds no behaviour to GetCityRequest. The constructor forwards location, city id, client details,
 * credentials and both listeners unchanged, so the body and call are whatever GetCityRequest
 * builds, and the CityResponse goes to the success listener.
 */
package via.rider.frontend.request;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.response.CityResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code GetCityRequest}'s call under the name its callers use.
 */
public class CityInfoRequest extends GetCityRequest {

    public CityInfoRequest(LatLng location,
                           Long cityId,
                           ClientDetails clientDetails,
                           Credentials2 credentials,
                           ResponseListener<CityResponse> listener,
                           ErrorListener errorListener) {
        super(location, cityId, clientDetails, credentials, listener, errorListener);
    }
}

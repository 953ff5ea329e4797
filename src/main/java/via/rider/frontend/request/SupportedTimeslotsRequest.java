/*
 * Asks which pre-scheduling timeslots apply between an origin and a destination. The two LatLng
 * points are converted to LatLng2 and packed into a RouteRequest body with the credentials, city
 * and client details. getViaApi() then builds the timeslots call from that body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request2.RouteRequest;
import via.rider.frontend.response.SupportedTimeslotsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPrescheduledTimeslotsMethods}.
 */
public class SupportedTimeslotsRequest extends BaseRequest<SupportedTimeslotsResponse, RouteRequest> {

    public SupportedTimeslotsRequest(Credentials2 credentials,
                                     Long cityId,
                                     ClientDetails clientDetails,
                                     LatLng origin,
                                     LatLng destination,
                                     ResponseListener<SupportedTimeslotsResponse> listener,
                                     ErrorListener errorListener) {
        // Both points are converted inside the super call, which is why the converter has to be
        // static: no instance exists yet at that point.
        super(new RouteRequest(credentials, cityId, clientDetails, toLatLng2(origin), toLatLng2(destination)), listener, errorListener);
    }

    @Override
    protected Call<SupportedTimeslotsResponse> createCall() {
        return getViaApi().getPrescheduledTimeslotsMethods(getRequestBody());
    }

    /**
     * Copies latitude and longitude into a new LatLng2. A null point yields null instead of
     * throwing, so a missing origin or destination reaches the body as null.
     */
    private static LatLng2 toLatLng2(LatLng location) {
        return location != null ? new LatLng2(location.getLat(), location.getLng()) : null;
    }
}

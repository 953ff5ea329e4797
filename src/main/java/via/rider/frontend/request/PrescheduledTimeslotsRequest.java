/*
 * Asks the backend for prescheduled time slots between an origin and a destination. The
 * constructor converts both points from LatLng to LatLng2 through toLatLng2, then builds a
 * TimeslotEstimateRequest that also carries the timeslotMethod string. createCall sends that body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request2.TimeslotEstimateRequest;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPrescheduledTimeslots}.
 */
public class PrescheduledTimeslotsRequest extends BaseRequest<TimeslotsResponse, TimeslotEstimateRequest> {

    /**
     * origin or destination may be null, because toLatLng2 maps null to null instead of failing.
     * That null is then placed in the body.
     */
    public PrescheduledTimeslotsRequest(Credentials2 credentials,
                                        Long cityId,
                                        ClientDetails clientDetails,
                                        LatLng origin,
                                        LatLng destination,
                                        String timeslotMethod,
                                        ResponseListener<TimeslotsResponse> listener,
                                        ErrorListener errorListener) {
        super(new TimeslotEstimateRequest(credentials, cityId, clientDetails, toLatLng2(origin), toLatLng2(destination), timeslotMethod), listener, errorListener);
    }

    /**
     * Builds a new Retrofit Call from the converted body each time.
     */
    @Override
    protected Call<TimeslotsResponse> createCall() {
        return getViaApi().getPrescheduledTimeslots(getRequestBody());
    }

    /**
     * Must be static because it runs inside the super(...) call, where Java allows no use of the
     * instance. It copies latitude and longitude unchanged, so (40.7, -74.0) becomes LatLng2(40.7,
     * -74.0); a null input yields null.
     */
    private static LatLng2 toLatLng2(LatLng location) {
        return location != null ? new LatLng2(location.getLat(), location.getLng()) : null;
    }
}

/*
 * Takes a ready-built PoiRequest as its body rather than assembling one from separate values. It
 * turns that body into the public-transport timetable call on getViaApi().
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.response.TimetableResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPublicTransportTimetable}.
 */
public class TimetableRequest extends BaseRequest<TimetableResponse, PoiRequest> {

    public TimetableRequest(PoiRequest poiRequest,
                            ResponseListener<TimetableResponse> listener,
                            ErrorListener errorListener) {
        // The PoiRequest is passed on as it is, and no field of it is checked or changed here.
        super(poiRequest, listener, errorListener);
    }

    @Override
    protected Call<TimetableResponse> createCall() {
        return getViaApi().getPublicTransportTimetable(getRequestBody());
    }
}

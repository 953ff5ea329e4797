/*
 * Fetches travel reasons from a finished DefaultCityRequest body supplied by the caller. The body
 * is passed to BaseRequest and read back through getRequestBody() when createCall builds the
 * getTravelReasons call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.request2.DefaultCityRequest;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getTravelReasons}.
 */
public class TravelReasonDetailsRequest extends BaseRequest<TravelReasonsResponse, DefaultCityRequest> {

    public TravelReasonDetailsRequest(DefaultCityRequest defaultCityRequest,
                                      ResponseListener<TravelReasonsResponse> listener,
                                      ErrorListener errorListener) {
        super(defaultCityRequest, listener, errorListener);
    }

    @Override
    protected Call<TravelReasonsResponse> createCall() {
        return getViaApi().getTravelReasons(getRequestBody());
    }
}

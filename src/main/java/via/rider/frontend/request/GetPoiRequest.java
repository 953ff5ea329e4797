/*
 * Posts a caller-built PoiTypesRequest to getPoiList and types the reply as PoiListResponse. The
 * constructor only forwards the body and listeners to BaseRequest.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.request2.PoiTypesRequest;
import via.rider.frontend.response.PoiListResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPoiList}.
 */
public class GetPoiRequest extends BaseRequest<PoiListResponse, PoiTypesRequest> {

    /**
     * Whatever the caller put into the body is what gets sent; nothing is added or checked here.
     */
    public GetPoiRequest(PoiTypesRequest poiTypesRequest,
                         ResponseListener<PoiListResponse> listener,
                         ErrorListener errorListener) {
        super(poiTypesRequest, listener, errorListener);
    }

    @Override
    protected Call<PoiListResponse> createCall() {
        return getViaApi().getPoiList(getRequestBody());
    }
}

/*
 * Lists prescheduled rides through getPrescheduledRides, typed as PrescheduledPricingResponse. The
 * constructor builds an EmptyRequest, which still takes credentials, city and client details, and
 * createCall sends that body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.EmptyRequest;
import via.rider.frontend.response.PrescheduledPricingResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPrescheduledRides}.
 */
public class MyNextJourneysRequest extends BaseRequest<PrescheduledPricingResponse, EmptyRequest> {

    /**
     * Takes no filter or paging input. The body holds only the three common fields, in the order
     * received.
     */
    public MyNextJourneysRequest(Credentials2 credentials,
                                 Long cityId,
                                 ClientDetails clientDetails,
                                 ResponseListener<PrescheduledPricingResponse> listener,
                                 ErrorListener errorListener) {
        super(new EmptyRequest(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Builds, but does not send, the Call for the stored body.
     */
    @Override
    protected Call<PrescheduledPricingResponse> createCall() {
        return getViaApi().getPrescheduledRides(getRequestBody());
    }
}

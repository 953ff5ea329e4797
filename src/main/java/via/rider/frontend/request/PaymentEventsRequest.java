/*
 * Fetches the rider's payment event history, bounded by a start timestamp and a count. These go
 * with the credentials, client details and city into an EventsRequest body, which createCall sends
 * through getPaymentHistory.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.EventsRequest;
import via.rider.frontend.response.PaymentEventsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPaymentHistory}.
 */
public class PaymentEventsRequest extends BaseRequest<PaymentEventsResponse, EventsRequest> {

    /**
     * The body's argument order differs from this one: clientDetails moves up to second place,
     * while startTs, count and cityId keep their relative order. Any reordering here must keep
     * that mapping.
     */
    public PaymentEventsRequest(Credentials2 credentials,
                                double startTs,
                                int count,
                                Long cityId,
                                ClientDetails clientDetails,
                                ResponseListener<PaymentEventsResponse> listener,
                                ErrorListener errorListener) {
        super(new EventsRequest(credentials, clientDetails, startTs, count, cityId), listener, errorListener);
    }

    /**
     * Wraps getRequestBody() in a new Retrofit Call on every invocation.
     */
    @Override
    protected Call<PaymentEventsResponse> createCall() {
        return getViaApi().getPaymentHistory(getRequestBody());
    }
}

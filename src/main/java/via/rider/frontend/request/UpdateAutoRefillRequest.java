/*
 * Sets auto-refill on or off. The Boolean flag, city, client details and payment nonce go into an
 * AutoRefillRequest body, which getViaApi().setAutoRefill turns into a Retrofit call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.AutoRefillRequest;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.setAutoRefill}.
 */
public class UpdateAutoRefillRequest extends BaseRequest<AutoRefillResponse, AutoRefillRequest> {

    public UpdateAutoRefillRequest(Credentials2 credentials,
                                   Long cityId,
                                   Boolean autoRefill,
                                   ClientDetails clientDetails,
                                   PaymentNonce nonce,
                                   ResponseListener<AutoRefillResponse> listener,
                                   ErrorListener errorListener) {
        // autoRefill is a boxed Boolean passed unchecked, so a null reaches the body unchanged.
        // The argument order here already matches AutoRefillRequest's own.
        super(new AutoRefillRequest(credentials, cityId, autoRefill, clientDetails, nonce), listener, errorListener);
    }

    @Override
    protected Call<AutoRefillResponse> createCall() {
        return getViaApi().setAutoRefill(getRequestBody());
    }
}

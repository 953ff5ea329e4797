/*
 * Submits a post-ride tip choice. The chosen option index, a custom amount in cents and a payment
 * nonce are packed into a TipSelectionRequest body. That body is sent through getViaApi()'s
 * post-ride tipping call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.TipSelectionRequest;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPostRideTipping}.
 */
public class TipRequest extends BaseRequest<TippingResponse, TipSelectionRequest> {

    public TipRequest(Credentials2 credentials,
                      Long cityId,
                      ClientDetails clientDetails,
                      Integer chosenIndex,
                      Integer customCentsAmount,
                      PaymentNonce nonce,
                      ResponseListener<TippingResponse> listener,
                      ErrorListener errorListener) {
        // TipSelectionRequest takes chosenIndex before clientDetails, so the argument order
        // differs from this constructor's. Both Integer values are boxed and passed unchecked, so
        // either may reach the body as null.
        super(new TipSelectionRequest(credentials, cityId, chosenIndex, clientDetails, customCentsAmount, nonce), listener, errorListener);
    }

    @Override
    protected Call<TippingResponse> createCall() {
        return getViaApi().getPostRideTipping(getRequestBody());
    }
}

/*
 * Submits a credit purchase through makePurchase, typed as MakePurchaseResponse. The constructor
 * builds a CreditPurchaseRequest from credentials, city, the option id, the auto-renew flag,
 * client details and a payment nonce. createCall sends it.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CreditPurchaseRequest;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.makePurchase}.
 */
public class MakePurchaseRequest extends BaseRequest<MakePurchaseResponse, CreditPurchaseRequest> {

    /**
     * creditPurchaseOptionId and autoRenew are boxed, so a null passes through to the body as
     * null. The argument order matches the body's constructor one for one.
     */
    public MakePurchaseRequest(Credentials2 credentials,
                               Long cityId,
                               Integer creditPurchaseOptionId,
                               Boolean autoRenew,
                               ClientDetails clientDetails,
                               PaymentNonce nonce,
                               ResponseListener<MakePurchaseResponse> listener,
                               ErrorListener errorListener) {
        super(new CreditPurchaseRequest(credentials, cityId, creditPurchaseOptionId, autoRenew, clientDetails, nonce), listener, errorListener);
    }

    /**
     * Builds the Call from the stored body without sending it.
     */
    @Override
    protected Call<MakePurchaseResponse> createCall() {
        return getViaApi().makePurchase(getRequestBody());
    }
}

/*
 * Edits a stored payment card through editCreditCard, with the reply typed as
 * AddCreditCardResponse. The constructor builds a PaymentMethodSelectRequest from credentials,
 * city, client details, the payment method id and a PaymentMethodInit. createCall sends it.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PaymentMethodSelectRequest;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.editCreditCard}.
 */
public class ModifyPaymentCardRequest extends BaseRequest<AddCreditCardResponse, PaymentMethodSelectRequest> {

    /**
     * Arguments go to the body in the same order they arrive. paymentMethodId is a boxed Long and
     * is not checked for null here, nor is paymentMethodInit.
     */
    public ModifyPaymentCardRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    Long paymentMethodId,
                                    PaymentMethodInit paymentMethodInit,
                                    ResponseListener<AddCreditCardResponse> listener,
                                    ErrorListener errorListener) {
        super(new PaymentMethodSelectRequest(credentials, cityId, clientDetails, paymentMethodId, paymentMethodInit), listener, errorListener);
    }

    /**
     * Returns the Call for the stored body without executing it.
     */
    @Override
    protected Call<AddCreditCardResponse> createCall() {
        return getViaApi().editCreditCard(getRequestBody());
    }
}

/*
 * Forwards every constructor argument unchanged to AddCreditCardRequest and overrides nothing. Its
 * requests therefore go out exactly as that class sends them, with the same AddCreditCardResponse
 * reply type.
 */
package via.rider.frontend.request;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code AddCreditCardRequest}'s call under the name its callers use.
 */
public class SavePaymentMethodRequest extends AddCreditCardRequest {

    /**
     * The argument list matches PaymentMethodRequest's; neither adds checks on paymentMethodInit
     * or personaId.
     */
    public SavePaymentMethodRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    PaymentMethodInit paymentMethodInit,
                                    Long personaId,
                                    ResponseListener<AddCreditCardResponse> listener,
                                    ErrorListener errorListener) {
        super(credentials, cityId, clientDetails, paymentMethodInit, personaId, listener, errorListener);
    }
}

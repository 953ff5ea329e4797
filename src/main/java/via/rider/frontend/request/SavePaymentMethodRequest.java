package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PaymentRequest;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.addCreditCard}.
 */
public class SavePaymentMethodRequest extends BaseRequest<AddCreditCardResponse, PaymentRequest> {

    public SavePaymentMethodRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    PaymentMethodInit paymentMethodInit,
                                    Long personaId,
                                    ResponseListener<AddCreditCardResponse> listener,
                                    ErrorListener errorListener) {
        super(new PaymentRequest(credentials, cityId, clientDetails, paymentMethodInit, personaId), listener, errorListener);
    }

    @Override
    protected Call<AddCreditCardResponse> createCall() {
        return getViaApi().addCreditCard(getRequestBody());
    }
}

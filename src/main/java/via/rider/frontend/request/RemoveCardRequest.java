/*
 * Asks the backend to remove a stored payment method, identified by its id. The id, credentials,
 * city and client details form the body, and the reply arrives as a DefaultPaymentResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PaymentMethodRequest;
import via.rider.frontend.response.DefaultPaymentResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.removeCreditCard}.
 */
public class RemoveCardRequest extends BaseRequest<DefaultPaymentResponse, PaymentMethodRequest> {

    /**
     * The fully qualified name marks the body as the request2 PaymentMethodRequest, the same type
     * the import and the class's type argument name, not the same-named class in this package.
     * paymentMethodId is a primitive long, so a null id cannot reach the body.
     */
    public RemoveCardRequest(Credentials2 credentials,
                             long paymentMethodId,
                             Long cityId,
                             ClientDetails clientDetails,
                             ResponseListener<DefaultPaymentResponse> listener,
                             ErrorListener errorListener) {
        super(new via.rider.frontend.request2.PaymentMethodRequest(credentials, paymentMethodId, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Returns a fresh Retrofit Call around getRequestBody() per invocation.
     */
    @Override
    protected Call<DefaultPaymentResponse> createCall() {
        return getViaApi().removeCreditCard(getRequestBody());
    }
}

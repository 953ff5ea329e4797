/*
 * Sends a caller-built PaymentClientDataRequest to createPaymentSession, expecting a
 * CreatePaymentSessionResponse. The constructor takes the finished body instead of building one,
 * so every field must be set by the caller beforehand.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.request2.PaymentClientDataRequest;
import via.rider.frontend.response.CreatePaymentSessionResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.createPaymentSession}.
 */
public class GetPaymentClientDataRequest extends BaseRequest<CreatePaymentSessionResponse, PaymentClientDataRequest> {

    /**
     * The body is handed to BaseRequest as it is, with no null check here.
     */
    public GetPaymentClientDataRequest(PaymentClientDataRequest paymentClientDataRequest,
                                       ResponseListener<CreatePaymentSessionResponse> listener,
                                       ErrorListener errorListener) {
        super(paymentClientDataRequest, listener, errorListener);
    }

    /**
     * Returns the unsent Call for that prebuilt body.
     */
    @Override
    protected Call<CreatePaymentSessionResponse> createCall() {
        return getViaApi().createPaymentSession(getRequestBody());
    }
}

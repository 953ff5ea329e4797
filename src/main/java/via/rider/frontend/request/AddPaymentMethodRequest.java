/*
 * Requests web payment details. Client details, environment, city, stage and locale go into an
 * AppConfigRequest body, and createCall sends it through ViaApi.getWebPaymentDetails, whose
 * PaymentUrl result reaches the success listener. The body carries no credentials.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.AppConfigRequest;
import via.rider.frontend.response.PaymentUrl;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getWebPaymentDetails}.
 */
public class AddPaymentMethodRequest extends BaseRequest<PaymentUrl, AppConfigRequest> {

    public AddPaymentMethodRequest(ClientDetails clientDetails,
                                   String env,
                                   Long cityId,
                                   String stage,
                                   String currentLocale,
                                   ResponseListener<PaymentUrl> listener,
                                   ErrorListener errorListener) {
        // env, stage and currentLocale are plain strings passed on as given; this class does not
        // validate them.
        super(new AppConfigRequest(clientDetails, env, cityId, stage, currentLocale), listener, errorListener);
    }

    @Override
    protected Call<PaymentUrl> createCall() {
        return getViaApi().getWebPaymentDetails(getRequestBody());
    }
}

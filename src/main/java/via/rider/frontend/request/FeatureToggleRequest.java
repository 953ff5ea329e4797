/*
 * Fetches the feature toggle configuration for a city and tells the server which payment method
 * types the client supports. The constructor puts that list into a SupportedPaymentsRequest along
 * with credentials, city and client details. createCall sends it through featureToggle, expecting
 * a FeatureToggleConfig.
 */
package via.rider.frontend.request;

import java.util.List;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.SupportedPaymentsRequest;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.featureToggle}.
 */
public class FeatureToggleRequest extends BaseRequest<FeatureToggleConfig, SupportedPaymentsRequest> {

    /**
     * The payment method list goes into the body as given, with no check here for null or an empty
     * list.
     */
    public FeatureToggleRequest(Credentials2 credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                List<PaymentMethodType> supportedPaymentMethods,
                                ResponseListener<FeatureToggleConfig> listener,
                                ErrorListener errorListener) {
        super(new SupportedPaymentsRequest(credentials, cityId, clientDetails, supportedPaymentMethods), listener, errorListener);
    }

    /**
     * Uses the same API method and body type as GetFeatureTogglesRequest, so the two classes build
     * identical calls for identical arguments.
     */
    @Override
    protected Call<FeatureToggleConfig> createCall() {
        return getViaApi().featureToggle(getRequestBody());
    }
}

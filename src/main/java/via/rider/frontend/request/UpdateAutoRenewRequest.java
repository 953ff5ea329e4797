/*
 * Sets whether a subscription renews automatically. It packs the flag into an AutoRenewRequest
 * body and builds the setAutoRenewSubscription call from it.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.AutoRenewRequest;
import via.rider.frontend.response.AutoRenewResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.setAutoRenewSubscription}.
 */
public class UpdateAutoRenewRequest extends BaseRequest<AutoRenewResponse, AutoRenewRequest> {

    public UpdateAutoRenewRequest(Credentials2 credentials,
                                  Boolean autoRenew,
                                  Long cityId,
                                  ClientDetails clientDetails,
                                  ResponseListener<AutoRenewResponse> listener,
                                  ErrorListener errorListener) {
        // AutoRenewRequest expects client details second and the city id last, so the arguments
        // are reordered from this constructor's credentials, flag, city, client details.
        super(new AutoRenewRequest(credentials, clientDetails, autoRenew, cityId), listener, errorListener);
    }

    @Override
    protected Call<AutoRenewResponse> createCall() {
        return getViaApi().setAutoRenewSubscription(getRequestBody());
    }
}

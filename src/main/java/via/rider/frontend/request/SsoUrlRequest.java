/*
 * Fetches an SSO login URL for a named integration. The IntegrationRequest body carries the city,
 * client details and integration name, and the reply arrives as an SsoLoginUrlResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.IntegrationRequest;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getSSOLoginUrl}.
 */
public class SsoUrlRequest extends BaseRequest<SsoLoginUrlResponse, IntegrationRequest> {

    /**
     * The constructor takes no Credentials2, so a literal null is passed as the body's first
     * argument, the position where the other bodies here take credentials.
     */
    public SsoUrlRequest(Long cityId,
                         ClientDetails clientDetails,
                         String integrationName,
                         ResponseListener<SsoLoginUrlResponse> listener,
                         ErrorListener errorListener) {
        super(new IntegrationRequest(null, cityId, clientDetails, integrationName), listener, errorListener);
    }

    /**
     * Returns a new Retrofit Call around getRequestBody() each time.
     */
    @Override
    protected Call<SsoLoginUrlResponse> createCall() {
        return getViaApi().getSSOLoginUrl(getRequestBody());
    }
}

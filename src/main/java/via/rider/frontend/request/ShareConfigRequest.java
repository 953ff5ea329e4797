/*
 * Fetches configuration values for a list of keys. The keys go with the credentials, client
 * details and city into a KeysRequest, which createCall sends to getConfiguration; the reply
 * arrives as a ConfigurationResponse.
 */
package via.rider.frontend.request;

import java.util.List;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.KeysRequest;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getConfiguration}. The keys name the configuration values asked for.
 */
public class ShareConfigRequest extends BaseRequest<ConfigurationResponse, KeysRequest> {

    /**
     * The keys list is handed to the body as given, with no check for null or empty. The body
     * takes clientDetails before cityId, and keys last in both lists.
     */
    public ShareConfigRequest(Credentials2 credentials,
                              Long cityId,
                              ClientDetails clientDetails,
                              List<String> keys,
                              ResponseListener<ConfigurationResponse> listener,
                              ErrorListener errorListener) {
        super(new KeysRequest(credentials, clientDetails, cityId, keys), listener, errorListener);
    }

    /**
     * Each invocation makes a fresh Retrofit Call from getRequestBody().
     */
    @Override
    protected Call<ConfigurationResponse> createCall() {
        return getViaApi().getConfiguration(getRequestBody());
    }
}

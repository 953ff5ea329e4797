/*
 * Fetches the passenger type configuration. The request carries only the credentials, city and
 * client details, in a DefaultRequest body, and the reply arrives as a PassengersConfig.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.DefaultRequest;
import via.rider.frontend.response.PassengersConfig;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPassengersTypes}.
 */
public class PlusOneTypesRequest extends BaseRequest<PassengersConfig, DefaultRequest> {

    /**
     * The argument order matches DefaultRequest's exactly, so each value passes straight through
     * with no conversion.
     */
    public PlusOneTypesRequest(Credentials2 credentials,
                               Long cityId,
                               ClientDetails clientDetails,
                               ResponseListener<PassengersConfig> listener,
                               ErrorListener errorListener) {
        super(new DefaultRequest(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Creates a fresh Retrofit Call from getRequestBody() per invocation.
     */
    @Override
    protected Call<PassengersConfig> createCall() {
        return getViaApi().getPassengersTypes(getRequestBody());
    }
}

/*
 * Logs the account out through logOut, typed as LogOutResponse. The constructor builds a
 * CityRequest2 from credentials, city and client details and hands it to BaseRequest, and
 * createCall sends that same body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;
import via.rider.frontend.response.LogOutResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.logOut}.
 */
public class LogoutRequest extends BaseRequest<LogOutResponse, CityRequest2> {

    /**
     * The credentials passed here are the ones placed in the body, together with the city and
     * client details in the same order.
     */
    public LogoutRequest(Credentials2 credentials,
                         Long cityId,
                         ClientDetails clientDetails,
                         ResponseListener<LogOutResponse> listener,
                         ErrorListener errorListener) {
        super(new CityRequest2(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Returns the unsent Call for the logout body.
     */
    @Override
    protected Call<LogOutResponse> createCall() {
        return getViaApi().logOut(getRequestBody());
    }
}

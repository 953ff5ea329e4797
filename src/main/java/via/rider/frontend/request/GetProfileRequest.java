/*
 * Loads account data through getAccount. The constructor builds a CityRequest2 from credentials,
 * city and client details and passes it to BaseRequest. createCall reads the body back and returns
 * a Retrofit Call typed as AccountResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getAccount}. The refresh flag is taken from callers; the body has no field for it.
 */
public class GetProfileRequest extends BaseRequest<AccountResponse, CityRequest2> {

    /**
     * Only credentials, cityId and clientDetails reach the body. The listener and error listener
     * go to BaseRequest alongside it.
     */
    public GetProfileRequest(Credentials2 credentials,
                             Long cityId,
                             ClientDetails clientDetails,
                             boolean refresh,
                             ResponseListener<AccountResponse> listener,
                             ErrorListener errorListener) {
        super(new CityRequest2(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Creates the Call without executing it.
     */
    @Override
    protected Call<AccountResponse> createCall() {
        return getViaApi().getAccount(getRequestBody());
    }
}

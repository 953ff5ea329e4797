/*
 * Logs in with e-mail and password through login, typed as LoginResponse. The constructor converts
 * the optional model LatLng into a LatLng2 inline and builds a LoginRequest with city and client
 * details, without any Credentials2.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request2.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.login}.
 */
public class ManualLoginRequest extends BaseRequest<LoginResponse, LoginRequest> {

    /**
     * A null location yields a null point in the body. Otherwise latitude and longitude are copied
     * as they are, the same conversion GetCityRequest does in its toLatLng2 helper.
     */
    public ManualLoginRequest(String email,
                              String password,
                              Long cityId,
                              ClientDetails clientDetails,
                              LatLng location,
                              ResponseListener<LoginResponse> listener,
                              ErrorListener errorListener) {
        super(new LoginRequest(email, password, cityId, clientDetails, location != null ? new LatLng2(location.getLat(), location.getLng()) : null), listener, errorListener);
    }

    /**
     * Returns the unsent Call for the login body.
     */
    @Override
    protected Call<LoginResponse> createCall() {
        return getViaApi().login(getRequestBody());
    }
}

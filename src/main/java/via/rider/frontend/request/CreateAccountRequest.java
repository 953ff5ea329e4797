/*
 * Creates an account. Sign-up details, client details, city and a location go into a
 * RiderInfoRequest body, and createCall sends it through ViaApi.createAccount. Two constructors
 * accept the location as either LatLng or LatLng2; the first converts and delegates to the second,
 * so every instance ends up with the same body type.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request2.RiderInfoRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.createAccount}.
 */
public class CreateAccountRequest extends BaseRequest<AccountInfoResponse, RiderInfoRequest> {

    public CreateAccountRequest(SignUpRequest signUpRequest,
                                ClientDetails clientDetails,
                                Long cityId,
                                LatLng location,
                                ResponseListener<AccountInfoResponse> listener,
                                ErrorListener errorListener) {
        // A LatLng is copied into a new LatLng2 from its lat and lng, so (40.7, -74.0) becomes
        // LatLng2(40.7, -74.0); a null location stays null instead of throwing on getLat.
        this(signUpRequest, clientDetails, cityId,
                location != null ? new LatLng2(location.getLat(), location.getLng()) : null, listener, errorListener);
    }

    public CreateAccountRequest(SignUpRequest signUpRequest,
                                ClientDetails clientDetails,
                                Long cityId,
                                LatLng2 location,
                                ResponseListener<AccountInfoResponse> listener,
                                ErrorListener errorListener) {
        super(new RiderInfoRequest(signUpRequest, clientDetails, cityId, location), listener, errorListener);
    }

    @Override
    protected Call<AccountInfoResponse> createCall() {
        return getViaApi().createAccount(getRequestBody());
    }
}

/*
 * Sends a boardRide call for one ride. Credentials, city, ride id and client details go into a
 * RideIdRequest2 body, and createCall sends it through ViaApi.boardRide; the OnBoardingResponse
 * goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideIdRequest2;
import via.rider.frontend.response.OnBoardingResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.boardRide}.
 */
public class BoardRideRequest extends BaseRequest<OnBoardingResponse, RideIdRequest2> {

    public BoardRideRequest(Credentials2 credentials,
                            Long cityId,
                            Long rideId,
                            ClientDetails clientDetails,
                            ResponseListener<OnBoardingResponse> listener,
                            ErrorListener errorListener) {
        // rideId is the only ride-specific value; it is forwarded unchecked, so a null id is not
        // caught here.
        super(new RideIdRequest2(credentials, cityId, rideId, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<OnBoardingResponse> createCall() {
        return getViaApi().boardRide(getRequestBody());
    }
}

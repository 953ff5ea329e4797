/*
 * Asks the backend to apply a change in passenger count on a ride, from an old count to a new one.
 * The constructor puts both counts, the ride and city ids, the credentials and the client details
 * into a CountChangeRequest, and createCall sends that body through getViaApi().
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CountChangeRequest;
import via.rider.frontend.response.UpdatePassengerCountChangeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.updatePassengerCountChange}.
 */
public class PassengerCountChangeUpdateRequest extends BaseRequest<UpdatePassengerCountChangeResponse, CountChangeRequest> {

    /**
     * oldCount and newCount are both int and reach the body in this order, so swapping them at a
     * call site still compiles. Keep the order the body's constructor expects.
     */
    public PassengerCountChangeUpdateRequest(int oldCount,
                                             int newCount,
                                             Long rideId,
                                             Credentials2 credentials,
                                             Long cityId,
                                             ClientDetails clientDetails,
                                             ResponseListener<UpdatePassengerCountChangeResponse> listener,
                                             ErrorListener errorListener) {
        super(new CountChangeRequest(oldCount, newCount, rideId, credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Builds a fresh Retrofit Call from getRequestBody() each time; this class caches nothing.
     */
    @Override
    protected Call<UpdatePassengerCountChangeResponse> createCall() {
        return getViaApi().updatePassengerCountChange(getRequestBody());
    }
}

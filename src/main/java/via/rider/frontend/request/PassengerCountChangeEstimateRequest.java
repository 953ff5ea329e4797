/*
 * Asks the backend to estimate a ride's passenger count after a change. The constructor packs the
 * count, ride, city, credentials and client details into an EstimatedCountRequest body. createCall
 * turns that body into a Retrofit call, and both listeners pass to BaseRequest unchanged.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.EstimatedCountRequest;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.estimatePassengerCountChange}.
 */
public class PassengerCountChangeEstimateRequest extends BaseRequest<PassengerCountEstimateResponse, EstimatedCountRequest> {

    /**
     * estimatedCount is a primitive int, so it always has a value, while rideId and cityId are
     * Long and may be null. The body is built inside the super(...) argument, the only place it is
     * made.
     */
    public PassengerCountChangeEstimateRequest(int estimatedCount,
                                               Long rideId,
                                               Credentials2 credentials,
                                               Long cityId,
                                               ClientDetails clientDetails,
                                               ResponseListener<PassengerCountEstimateResponse> listener,
                                               ErrorListener errorListener) {
        super(new EstimatedCountRequest(estimatedCount, rideId, credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Returns a new Retrofit Call on each invocation, because the ViaApi method is called again
     * each time; a single Retrofit Call can run only once.
     */
    @Override
    protected Call<PassengerCountEstimateResponse> createCall() {
        return getViaApi().estimatePassengerCountChange(getRequestBody());
    }
}

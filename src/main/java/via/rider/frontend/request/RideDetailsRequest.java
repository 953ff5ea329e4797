/*
 * Fetches the history details of one past ride. The ride id, credentials, city and client details
 * form a request2 RideRequest body, which createCall sends to getRideHistoryDetails.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideRequest;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getRideHistoryDetails}.
 */
public class RideDetailsRequest extends BaseRequest<RideHistoryDetailsResponse, RideRequest> {

    /**
     * rideId is a primitive long, so it can't be null. The qualified name names the same type as
     * the import; the body takes clientDetails second and cityId last.
     */
    public RideDetailsRequest(Credentials2 credentials,
                              long rideId,
                              Long cityId,
                              ClientDetails clientDetails,
                              ResponseListener<RideHistoryDetailsResponse> listener,
                              ErrorListener errorListener) {
        super(new via.rider.frontend.request2.RideRequest(credentials, clientDetails, rideId, cityId), listener, errorListener);
    }

    /**
     * Each invocation makes a fresh Retrofit Call from getRequestBody().
     */
    @Override
    protected Call<RideHistoryDetailsResponse> createCall() {
        return getViaApi().getRideHistoryDetails(getRequestBody());
    }
}

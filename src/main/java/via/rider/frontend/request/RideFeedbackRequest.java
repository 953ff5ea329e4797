/*
 * Asks the backend for cancellation details on a ride. The ride id and a RideSupplier go with the
 * credentials, city and client details into a RideSupplierRequest2, which createCall sends to
 * getCancellationDetails; the reply arrives as a CancelFeeResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideSupplierRequest2;
import via.rider.frontend.response.CancelFeeResponse;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getCancellationDetails}.
 */
public class RideFeedbackRequest extends BaseRequest<CancelFeeResponse, RideSupplierRequest2> {

    /**
     * cityId and rideId are both Long and sit next to each other, so passing them swapped
     * compiles. They reach the body in this order.
     */
    public RideFeedbackRequest(Credentials2 credentials,
                               Long cityId,
                               Long rideId,
                               ClientDetails clientDetails,
                               RideSupplier rideSupplier,
                               ResponseListener<CancelFeeResponse> listener,
                               ErrorListener errorListener) {
        super(new RideSupplierRequest2(credentials, cityId, rideId, clientDetails, rideSupplier), listener, errorListener);
    }

    /**
     * Returns a fresh Retrofit Call around getRequestBody() each time.
     */
    @Override
    protected Call<CancelFeeResponse> createCall() {
        return getViaApi().getCancellationDetails(getRequestBody());
    }
}

/*
 * Cancels a ride by id. Credentials, city, ride id, client details and the RideSupplier go into a
 * RideSupplierRequest body, and createCall sends it through ViaApi.cancelRide; the
 * CancellationFeedbackResponse goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideSupplierRequest;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.cancelRide}.
 */
public class CancelRideByIdRequest extends BaseRequest<CancellationFeedbackResponse, RideSupplierRequest> {

    public CancelRideByIdRequest(Credentials2 credentials,
                                 Long cityId,
                                 Long rideId,
                                 ClientDetails clientDetails,
                                 RideSupplier rideSupplier,
                                 ResponseListener<CancellationFeedbackResponse> listener,
                                 ErrorListener errorListener) {
        // Parameters reach RideSupplierRequest in the order they are declared; rideId and
        // rideSupplier are not checked for null here.
        super(new RideSupplierRequest(credentials, cityId, rideId, clientDetails, rideSupplier), listener, errorListener);
    }

    @Override
    protected Call<CancellationFeedbackResponse> createCall() {
        return getViaApi().cancelRide(getRequestBody());
    }
}

/*
 * Wraps a rider id and a ride status into a RideStatusRequest body and hands it to BaseRequest
 * with the two listeners. createCall then turns it into the trip support-actions call on
 * getViaApi(), whose reply is read as SupportActionsData.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideStatusRequest;
import via.rider.frontend.response.SupportActionsData;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getTripSupportActionsList}.
 */
public class SupportActionsRequest extends BaseRequest<SupportActionsData, RideStatusRequest> {

    public SupportActionsRequest(Credentials2 credentials,
                                 Long cityId,
                                 ClientDetails clientDetails,
                                 String apiVersion,
                                 Long riderId,
                                 int rideStatus,
                                 ResponseListener<SupportActionsData> listener,
                                 ErrorListener errorListener) {
        // Client details move ahead of the city id to fit RideStatusRequest's parameter order.
        // rideStatus is a primitive int, so unlike the boxed ids it can never be null.
        super(new RideStatusRequest(credentials, clientDetails, cityId, apiVersion, riderId, rideStatus), listener, errorListener);
    }

    @Override
    protected Call<SupportActionsData> createCall() {
        return getViaApi().getTripSupportActionsList(getRequestBody());
    }
}

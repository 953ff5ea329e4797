/*
 * Cancels prescheduled rides. Credentials, city, the prescheduled ride id, the cancelAll flag and
 * client details go into a PrescheduledRideCancelRequest body, and createCall sends it through
 * ViaApi.cancelRecurringPreScheduledRide; the CancellationResponse goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PrescheduledRideCancelRequest;
import via.rider.frontend.response.CancellationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.cancelRecurringPreScheduledRide}.
 */
public class CancelPrescheduledRecurringSeriesRideRequest extends BaseRequest<CancellationResponse, PrescheduledRideCancelRequest> {

    public CancelPrescheduledRecurringSeriesRideRequest(Credentials2 credentials,
                                                        Long cityId,
                                                        Long prescheduledRideId,
                                                        Boolean cancelAll,
                                                        ClientDetails clientDetails,
                                                        ResponseListener<CancellationResponse> listener,
                                                        ErrorListener errorListener) {
        // cancelAll is a boxed Boolean, so besides true and false it can be null; it is forwarded
        // as given and this class does not map null to either value.
        super(new PrescheduledRideCancelRequest(credentials, cityId, prescheduledRideId, cancelAll, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<CancellationResponse> createCall() {
        return getViaApi().cancelRecurringPreScheduledRide(getRequestBody());
    }
}

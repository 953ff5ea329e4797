/*
 * Sends an edit of a recurring prescheduled ride as a Retrofit call to the API's
 * editRecurringPreScheduledRide method. The constructor packs its arguments into one
 * RecurringRideEditRequest and hands it, with the two listeners, to BaseRequest. createCall later
 * reads that same body back through getRequestBody.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.request2.RecurringRideEditRequest;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.editRecurringPreScheduledRide}.
 */
public class EditPrescheduledRideRequest extends BaseRequest<PrescheduledConfirmationResponse, RecurringRideEditRequest> {

    /**
     * The edited ride and the editAll flag go into the body unchanged. editAll is a boxed Boolean,
     * so a null reaches the body as null rather than false.
     */
    public EditPrescheduledRideRequest(Credentials2 credentials,
                                       Long cityId,
                                       PrescheduledSeriesRide editedRide,
                                       Boolean editAll,
                                       ClientDetails clientDetails,
                                       ResponseListener<PrescheduledConfirmationResponse> listener,
                                       ErrorListener errorListener) {
        super(new RecurringRideEditRequest(credentials, cityId, editedRide, editAll, clientDetails), listener, errorListener);
    }

    /**
     * Only creates the Retrofit Call. In Retrofit, nothing goes over the network until the call is
     * executed or enqueued, and this method does neither.
     */
    @Override
    protected Call<PrescheduledConfirmationResponse> createCall() {
        return getViaApi().editRecurringPreScheduledRide(getRequestBody());
    }
}

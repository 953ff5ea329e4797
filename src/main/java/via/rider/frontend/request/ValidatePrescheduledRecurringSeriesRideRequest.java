/*
 * Validates a recurring series of pre-scheduled rides. The chosen timeslot, the series description
 * and an end timestamp are packed with credentials, city and client details into a
 * PrescheduledSeriesRequest. getViaApi() builds the validation call from that body, and the call
 * is answered with a PreScheduleRideResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesRideRequest;
import via.rider.frontend.request2.PrescheduledSeriesRequest;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.validateRecurringPreScheduledRide}.
 */
public class ValidatePrescheduledRecurringSeriesRideRequest extends BaseRequest<PreScheduleRideResponse, PrescheduledSeriesRequest> {

    public ValidatePrescheduledRecurringSeriesRideRequest(Credentials2 credentials,
                                                          Long cityId,
                                                          PrescheduledTimeslot prescheduledTimeslot,
                                                          RecurringSeriesRideRequest seriesRideRequest,
                                                          Long endDateTimestamp,
                                                          ClientDetails clientDetails,
                                                          ResponseListener<PreScheduleRideResponse> listener,
                                                          ErrorListener errorListener) {
        // PrescheduledSeriesRequest takes client details last rather than right after the city, so
        // they move to the end here. endDateTimestamp is a boxed Long passed unchecked, so a null
        // end reaches the body as null.
        super(new PrescheduledSeriesRequest(credentials, cityId, prescheduledTimeslot, seriesRideRequest, endDateTimestamp, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<PreScheduleRideResponse> createCall() {
        return getViaApi().validateRecurringPreScheduledRide(getRequestBody());
    }
}

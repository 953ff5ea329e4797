/*
 * Describes a prescheduled recurring series of rides: a timeslot for the ride details, a recurring
 * series request and an optional end timestamp, plus the common city request fields. The
 * constructor forwards the shared fields to the superclass and stores the other three as given.
 * Each getter then exposes one of them under its snake_case key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesRideRequest;

public class PrescheduledSeriesRequest extends CityRequest2 {

    /**
     * This field is sent as "prescheduled_recurring_series_ride_details", while the similarly
     * named field below goes under "prescheduled_recurring_series_details". Keep the two mappings
     * paired with the right types when editing.
     */
    private PrescheduledTimeslot mPrescheduledRecurringSeriesRideDetails;
    private RecurringSeriesRideRequest mPrescheduledRecurringSeriesDetails;
    /**
     * The end timestamp is a boxed Long, so it is null when the key is absent, and it is passed
     * through with no unit conversion.
     */
    private Long mEndTs;

    @JsonCreator
    public PrescheduledSeriesRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledTimeslot prescheduledTimeslot,
                                     @JsonProperty("prescheduled_recurring_series_details") RecurringSeriesRideRequest seriesRideRequest,
                                     @JsonProperty("end_date_timestamp") Long endDateTimestamp,
                                     @JsonProperty("client_details") ClientDetails clientDetails){
        super(credentials, cityId, clientDetails);
        mPrescheduledRecurringSeriesRideDetails = prescheduledTimeslot;
        mPrescheduledRecurringSeriesDetails = seriesRideRequest;
        mEndTs = endDateTimestamp;

    }

    @JsonProperty("end_date_timestamp")
    public Long getEndTs() {
        return mEndTs;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public RecurringSeriesRideRequest getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledTimeslot getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }
}

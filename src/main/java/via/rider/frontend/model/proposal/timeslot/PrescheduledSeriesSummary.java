/*
 * Summarises a prescheduled recurring series: its id, the RecurringSeriesRideRequest that defines
 * the series, and the number of rides under it, all set only by the JSON creator and exposed under
 * the same keys.
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 *  Class that holds fields and data for a recurring rides series ride.
 */
public class PrescheduledSeriesSummary implements Serializable {

    // Series identification number
    private Long mId;

    // Holding the request details
    private RecurringSeriesRideRequest mPrescheduledRecurringSeriesDetails;

    // Amount of rides under the series
    private Integer mRidesNumber;


    /**
     * All three values are boxed, so a key absent from the JSON leaves the matching getter
     * returning null, including getRidesNumber, which then cannot serve as a count without a
     * check.
     */
    @JsonCreator
    public PrescheduledSeriesSummary(@JsonProperty("id") Long id,
                                     @JsonProperty("prescheduled_recurring_series_details") RecurringSeriesRideRequest prescheduledRecurringSeriesDetails,
                                     @JsonProperty("rides_number") Integer ridesNumber) {
        mId = id;
        mPrescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        mRidesNumber = ridesNumber;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public RecurringSeriesRideRequest getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("rides_number")
    public Integer getRidesNumber() {
        return mRidesNumber;
    }
}

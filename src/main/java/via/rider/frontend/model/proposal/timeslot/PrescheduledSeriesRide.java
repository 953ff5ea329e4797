/*
 * Identifies one ride inside a prescheduled recurring series by its own id and its series id, with
 * the ride's timeslot details attached; equality and hashing ignore the details.
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledSeriesRide implements Serializable {

    private Long mId;
    private PrescheduledTimeslot mPrescheduledRecurringSeriesRideDetails;
    private Long mSeriesId;

    @JsonCreator
    public PrescheduledSeriesRide(@JsonProperty("id") Long id,
                                  @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledTimeslot prescheduledRecurringSeriesRideDetails,
                                  @JsonProperty("prescheduled_recurring_series_id") Long seriesId) {
        mId = id;
        mPrescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        mSeriesId = seriesId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PrescheduledSeriesRide)) {
            return false;
        }
        PrescheduledSeriesRide other = (PrescheduledSeriesRide) obj;
        // Two rides are equal only when both the id and the series id match, since the double
        // negation reads as "not (ids differ or series ids differ)".
        return !(!other.getId().equals(this.getId())
                || !other.getSeriesId().equals(this.getSeriesId()));
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledTimeslot getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("prescheduled_recurring_series_id")
    public Long getSeriesId() {
        return mSeriesId;
    }

    @Override
    public int hashCode() {
        // Hashes on the id alone, which keeps equal objects on equal hashes. Id 5 in series 7 and
        // id 5 in series 8 share hash 5 yet compare unequal, and because the long is truncated, id
        // 4294967301 also hashes to 5.
        return mId.intValue();
    }
}

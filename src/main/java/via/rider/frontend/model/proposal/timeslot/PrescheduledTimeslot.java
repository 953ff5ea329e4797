/*
 * Holds an opening and a closing timeslot timestamp plus a timeslot method string for a
 * prescheduled ride, filled by the JSON creator and read back through the annotated getters.
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledTimeslot implements Serializable {

    /**
     * Unlike the closing value and the method, this has no NON_NULL rule, so a null opening
     * timestamp is still written as an explicit null.
     */
    private Long mOpeningTimeSlotsTs;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("closing_timeslot_ts")
    private Long mClosingTimeSlotsTs;

    /**
     * Free text, so any string the JSON carries is accepted, and a null is left out of written
     * JSON.
     */
    @JsonProperty("timeslot_method")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mTimeslotMethod;

    @JsonCreator
    public PrescheduledTimeslot(@JsonProperty("opening_timeslot_ts") Long openingTimeSlotsTs,
                                @JsonProperty("closing_timeslot_ts") Long closingTimeSlotsTs,
                                @JsonProperty("timeslot_method") String timeslotMethod) {
        mOpeningTimeSlotsTs = openingTimeSlotsTs;
        mClosingTimeSlotsTs = closingTimeSlotsTs;
        mTimeslotMethod = timeslotMethod;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("closing_timeslot_ts")
    public Long getClosingTimeSlotsTs() {
        return mClosingTimeSlotsTs;
    }

    @JsonProperty("opening_timeslot_ts")
    public Long getOpeningTimeSlotsTs() {
        return mOpeningTimeSlotsTs;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }
}

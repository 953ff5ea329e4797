/*
 * Carries pricing for a prescheduled recurring booking: series summaries, the rides they contain,
 * a pricing message and an optional time format message. Jackson builds it through the annotated
 * constructor. Each value is stored unchanged and returned by a plain getter.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledPricingResponse extends BaseResponse {
    /**
     * This is a list of summaries, while PrescheduledConfirmationResponse holds a single summary
     * under the same prescheduled_recurring_series key.
     */
    private List<PrescheduledSeriesSummary> mPrescheduledRecurringSeries;
    /**
     * Null when prescheduled_recurring_series_rides is absent. The list is kept in the order the
     * JSON gives, with no sorting.
     */
    private List<PrescheduledSeriesRide> mPrescheduledRecurringSeriesRides;
    private String mPricingMessage;
    /**
     * NON_NULL makes Jackson omit time_format_message when serializing a null value. The written
     * JSON then has no such key, rather than an explicit null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("time_format_message")
    private String mTimeFormatMessage;

    @JsonCreator
    public PrescheduledPricingResponse(@JsonProperty("uuid") String requestUuid,
                                       @JsonProperty("prescheduled_recurring_series") List<PrescheduledSeriesSummary> prescheduledRecurringSeries,
                                       @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledSeriesRide> prescheduledRecurringSeriesRides,
                                       @JsonProperty("pricing_message") String pricingMessage,
                                       @JsonProperty("time_format_message") String timeFormatMessage) {

        super(requestUuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mPricingMessage = pricingMessage;
        mTimeFormatMessage = timeFormatMessage;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<PrescheduledSeriesSummary> getPrescheduledRecurringSeries() {
        return this.mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledSeriesRide> getPrescheduledRecurringSeriesRides() {
        // Returns the stored list without copying, so edits by a caller change this response.
        return this.mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return this.mPricingMessage;
    }

    public String getTimeFormatMessage() {
        return this.mTimeFormatMessage;
    }
}

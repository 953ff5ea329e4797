/*
 * Holds the server's confirmation of a prescheduled booking. It carries a summary of the recurring
 * series, the rides in that series, a title, button and message text, a reservation type, and four
 * timestamps bounding pickup and dropoff. Jackson fills every field through the annotated
 * constructor, and each getter reports its value under the same JSON key it was read from. No
 * field is derived or checked, so any key missing from the reply leaves its field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import via.rider.frontend.ride.model.ReservationType;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledConfirmationResponse extends BaseResponse {
    private PrescheduledSeriesSummary mPrescheduledRecurringSeries;
    /**
     * This is declared as ArrayList rather than List, so the JSON array is bound to an ArrayList
     * and callers receive that concrete type.
     */
    private ArrayList<PrescheduledSeriesRide> mPrescheduledRecurringSeriesRides;
    private String mTitle;
    private String mResponseButtonText;
    private String mResponseMessage;
    /**
     * Null when confirmation_type is absent from the reply.
     */
    private ReservationType mConfirmationType;
    /**
     * The four timestamps are boxed Long, so absent keys give null instead of 0. They form a
     * pickup window and a dropoff window, each a start and an end. Nothing in this class compares
     * start with end.
     */
    private Long mPickupStartTimestamp;
    private Long mPickupEndTimestamp;
    private Long mDropoffStartTimestamp;
    private Long mDropoffEndTimestamp;

    @JsonCreator
    public PrescheduledConfirmationResponse(@JsonProperty("uuid") String requestUuid,
                                            @JsonProperty("prescheduled_recurring_series") PrescheduledSeriesSummary prescheduledRecurringSeries,
                                            @JsonProperty("prescheduled_recurring_series_rides") ArrayList<PrescheduledSeriesRide> prescheduledRecurringSeriesRides,
                                            @JsonProperty("title") String title,
                                            @JsonProperty("response_button_text") String responseButtonText,
                                            @JsonProperty("response_message") String responseMessage,
                                            @JsonProperty("confirmation_type") ReservationType confirmationType,
                                            @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
                                            @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
                                            @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
                                            @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp) {
        // Assignments are matched by parameter name, not by JSON order. Adding a field therefore
        // means adding both a parameter with its JSON key and the matching assignment here.
        super(requestUuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mTitle = title;
        mResponseButtonText = responseButtonText;
        mResponseMessage = responseMessage;
        mConfirmationType = confirmationType;
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
    }

    @JsonProperty("confirmation_type")
    public ReservationType getConfirmationType() {
        return this.mConfirmationType;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return this.mDropoffEndTimestamp;
    }

    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return this.mDropoffStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return this.mPickupEndTimestamp;
    }

    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return this.mPickupStartTimestamp;
    }

    @JsonProperty("prescheduled_recurring_series")
    public PrescheduledSeriesSummary getPrescheduledRecurringSeries() {
        return this.mPrescheduledRecurringSeries;
    }

    /**
     * Returns the stored list itself, so changes a caller makes are seen by every later reader of
     * this response.
     */
    @JsonProperty("prescheduled_recurring_series_rides")
    public ArrayList<PrescheduledSeriesRide> getPrescheduledRecurringSeriesRides() {
        return this.mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("response_button_text")
    public String getResponseButtonText() {
        return this.mResponseButtonText;
    }

    @JsonProperty("response_message")
    public String getResponseMessage() {
        return this.mResponseMessage;
    }

    @JsonProperty("title")
    public String getTitle() {
        return this.mTitle;
    }
}

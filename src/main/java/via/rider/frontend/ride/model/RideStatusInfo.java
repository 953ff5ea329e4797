/*
 * Serializable status report for one ride: its id, the RideInfo, a RideStatus value, an optional
 * CancellationSpec, no-show and end-of-ride feedback texts, a masked-phone flag and a notification
 * timestamp. Jackson builds it from JSON, and the annotated getters write the same keys back. It
 * carries data only and has no behaviour of its own.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideStatusInfo implements Serializable {

    /**
     * The ride id is kept here because RideInfo carries rider, driver and van ids but no ride id
     * of its own.
     */
    private final Long rideId;
    private final RideInfo rideInfo;
    private final RideStatus rideStatus;
    private final CancellationSpec cancellationSpec;
    private final String noShowMessage;
    private final String endRideFeedbackMessage;
    /**
     * Read from the show_masked_number key, whose name differs from the field's, and written back
     * under that same key.
     */
    private final boolean showMaskedPhone;
    /**
     * Primitive long, so under Jackson defaults an absent van_is_here_notification_ts becomes 0
     * rather than null, and callers cannot tell an absent value from a real 0.
     */
    private final long vanIsHereNotificationTs;

    @JsonCreator
    public RideStatusInfo(
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("ride_info") RideInfo rideInfo,
            @JsonProperty("status") RideStatus rideStatus,
            @JsonProperty("cancellation_spec") CancellationSpec cancellationSpec,
            @JsonProperty("no_show_message") String noShowMessage,
            @JsonProperty("end_ride_feedback_message") String endRideFeedbackMessage,
            @JsonProperty("show_masked_number") boolean showMaskedPhone,
            @JsonProperty("van_is_here_notification_ts") long vanIsHereNotificationTs) {
        this.rideId = rideId;
        this.rideInfo = rideInfo;
        this.rideStatus = rideStatus;
        this.cancellationSpec = cancellationSpec;
        this.noShowMessage = noShowMessage;
        this.endRideFeedbackMessage = endRideFeedbackMessage;
        this.showMaskedPhone = showMaskedPhone;
        this.vanIsHereNotificationTs = vanIsHereNotificationTs;
    }

    @JsonProperty("cancellation_spec")
    public CancellationSpec getCancellationSpec() {
        return cancellationSpec;
    }

    @JsonProperty("end_ride_feedback_message")
    public String getEndRideFeedbackMessage() {
        return endRideFeedbackMessage;
    }

    @JsonProperty("no_show_message")
    public String getNoShowMessage() {
        return noShowMessage;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("status")
    public RideStatus getRideStatus() {
        return rideStatus;
    }

    @JsonProperty("van_is_here_notification_ts")
    public long getVanIsHereNotificationTs() {
        return vanIsHereNotificationTs;
    }

    @JsonProperty("show_masked_number")
    public boolean isShowMaskedPhone() {
        return showMaskedPhone;
    }
}

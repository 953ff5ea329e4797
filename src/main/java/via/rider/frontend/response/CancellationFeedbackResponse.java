/*
 * Carries the server's reply to a ride cancellation: the cancellation record and an options prompt
 * read from feedback_details. Jackson creates it from the uuid, cancellation and feedback_details
 * keys, and the getters report the two values under the same names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.OptionsPrompt;
import via.rider.frontend.ride.model.RideCancellation;
import via.rider.infra.frontend.response.BaseResponse;

public class CancellationFeedbackResponse extends BaseResponse {
    private RideCancellation cancellation;
    private OptionsPrompt feedbackDetails;

    @JsonCreator
    public CancellationFeedbackResponse(@JsonProperty("uuid") String requestUuid,
                                        @JsonProperty("cancellation") RideCancellation cancellation,
                                        @JsonProperty("feedback_details") OptionsPrompt feedbackDetails) {
        // The fields are not final, but nothing here reassigns them after construction. A missing
        // key leaves its field null.
        super(requestUuid);
        this.cancellation = cancellation;
        this.feedbackDetails = feedbackDetails;
    }

    @JsonProperty("cancellation")
    public RideCancellation getCancellation() {
        return cancellation;
    }

    @JsonProperty("feedback_details")
    public OptionsPrompt getFeedbackDetails() {
        return feedbackDetails;
    }
}

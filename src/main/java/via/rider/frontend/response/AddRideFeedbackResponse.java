/*
 * Holds the server's reply after a ride is rated. Jackson builds it through the annotated
 * constructor, and the annotated getters write the same snake_case keys back, so the object
 * round-trips with unchanged key names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.OptionsPrompt;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to a ride rating: a thank-you text and, maybe, follow-up options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddRideFeedbackResponse extends BaseResponse {
    private String feedbackResponseText;
    /**
     * Null when the reply has no rider_feedback_details_options key, so check it before showing
     * any follow-up choices.
     */
    private OptionsPrompt riderFeedbackDetailsOptions;

    @JsonCreator
    public AddRideFeedbackResponse(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("feedback_response_text") String feedbackResponseText,
                                   @JsonProperty("rider_feedback_details_options") OptionsPrompt riderFeedbackDetailsOptions) {
        // Only the uuid goes up to the base response; this constructor reads no error or
        // announcement keys.
        super(uuid);
        this.feedbackResponseText = feedbackResponseText;
        this.riderFeedbackDetailsOptions = riderFeedbackDetailsOptions;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackResponseText() {
        return feedbackResponseText;
    }

    @JsonProperty("rider_feedback_details_options")
    public OptionsPrompt getRiderFeedbackDetailsOptions() {
        return riderFeedbackDetailsOptions;
    }
}

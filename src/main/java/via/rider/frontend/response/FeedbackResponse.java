/*
 * Holds the text returned for submitted feedback, read from "feedback_response_text" into a final
 * field.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class FeedbackResponse extends BaseResponse {

    private final String feedbackResponseText;

    @JsonCreator
    public FeedbackResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("feedback_response_text") String feedbackResponseText) {
        super(uuid);
        this.feedbackResponseText = feedbackResponseText;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackText() {
        return feedbackResponseText;
    }

}

/*
 * Combines two payloads from one server reply, the feedback parameters and a TippingResponse. It
 * is also the parent that FeedbackParamsResponse2 extends without adding fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.FeedbackParams;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * What the rate-your-ride dialog shows: the feedback texts and the tipping options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackParamsResponse extends BaseResponse {
    private FeedbackParams feedbackParams;
    /**
     * Either part may be null on its own when its key is missing, so a caller can get feedback
     * params with no tipping data.
     */
    private TippingResponse tippingParams;

    /**
     * The subclass reuses this constructor through super, so its parameter order uuid, feedback,
     * tipping must stay matched there.
     */
    @JsonCreator
    public FeedbackParamsResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("feedback_params") FeedbackParams feedbackParams,
                                  @JsonProperty("tipping_params") TippingResponse tippingParams) {
        super(uuid);
        this.feedbackParams = feedbackParams;
        this.tippingParams = tippingParams;
    }

    @JsonProperty("feedback_params")
    public FeedbackParams getFeedbackParams() {
        return feedbackParams;
    }

    @JsonProperty("tipping_params")
    public TippingResponse getTippingParams() {
        return tippingParams;
    }
}

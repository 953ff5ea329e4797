/*
 * Adds no fields or methods to FeedbackParamsResponse. Its own annotated constructor passes every
 * argument straight to the parent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.FeedbackParams;

/**
 * Reply of the feedback-params call: the same content as the post-ride data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackParamsResponse2 extends FeedbackParamsResponse {

    /**
     * Java constructors are not inherited and the class has no no-argument constructor, so without
     * this annotated one Jackson would have no way to build the subclass.
     */
    @JsonCreator
    public FeedbackParamsResponse2(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("feedback_params") FeedbackParams feedbackParams,
                                   @JsonProperty("tipping_params") TippingResponse tippingParams) {
        super(uuid, feedbackParams, tippingParams);
    }
}

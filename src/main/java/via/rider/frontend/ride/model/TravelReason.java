/*
 * Pairs a travel reason type string with its text, immutable after construction, read and written
 * under travel_reason and travel_reason_text.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TravelReason {
    private final String mTravelReasonText;
    /**
     * The type is read from the key travel_reason, not travel_reason_type, so the key is shorter
     * than the field name.
     */
    private final String mTravelReasonType;

    @JsonCreator
    public TravelReason(@JsonProperty("travel_reason_text") String travelReasonText,
                        @JsonProperty("travel_reason") String travelReasonType) {
        mTravelReasonText = travelReasonText;
        mTravelReasonType = travelReasonType;
    }

    @JsonProperty("travel_reason_text")
    public String getTravelReasonText() {
        return mTravelReasonText;
    }

    @JsonProperty("travel_reason")
    public String getTravelReasonType() {
        return mTravelReasonType;
    }
}

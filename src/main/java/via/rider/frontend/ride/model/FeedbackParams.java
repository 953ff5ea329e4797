/*
 * Keeps what the constructor receives from JSON (one DialogContent, a list of FreeTextSurvey and a
 * RideSupplier) and hands each back unchanged through its getter.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Texts of the rate-your-ride dialog and the survey offered for each star count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackParams implements Serializable {
    private DialogContent feedbackInfo;
    /**
     * Stored as given, and the getter returns this same list, so a change made through the getter
     * shows in this object; it is null when the key is absent.
     */
    private List<FreeTextSurvey> feedbackStarsDetailsList;
    private RideSupplier rideSupplier;

    /**
     * Writing this object with Java serialization needs DialogContent, FreeTextSurvey and
     * RideSupplier to be serializable as well.
     */
    @JsonCreator
    public FeedbackParams(@JsonProperty("feedback_info") DialogContent feedbackInfo,
                          @JsonProperty("feedback_stars_details_list") List<FreeTextSurvey> feedbackStarsDetailsList,
                          @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        this.feedbackInfo = feedbackInfo;
        this.feedbackStarsDetailsList = feedbackStarsDetailsList;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("feedback_info")
    public DialogContent getFeedbackInfo() {
        return feedbackInfo;
    }

    @JsonProperty("feedback_stars_details_list")
    public List<FreeTextSurvey> getFeedbackStarsDetailsList() {
        return feedbackStarsDetailsList;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}

/*
 * Adds a ride feedback object to the common city request fields. The constructor forwards
 * credentials, city id and client details to the superclass and keeps the feedback itself, which
 * is read and written under the "feedback" key; if that key is absent, Jackson passes null and the
 * getter returns it as is.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.ride.model.RideFeedback;

public class FeedbackRequest extends CityRequest2 {

    private RideFeedback feedback;

    @JsonCreator
    public FeedbackRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("feedback") RideFeedback feedback,
                           @JsonProperty("client_details") ClientDetails clientDetails) {
        super(credentials, cityId, clientDetails);
        this.feedback = feedback;
    }

    @JsonProperty("feedback")
    public RideFeedback getFeedback() {
        return feedback;
    }
}

/*
 * Wraps the Credentials that Jackson reads from the "whos_asking" key of the reply for an existing
 * rider. The field is null if that key is absent.
 */
package via.rider.frontend.model.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExistingUserResponse {
    private Credentials whosAsking;

    @JsonCreator
    public ExistingUserResponse(@JsonProperty("whos_asking") Credentials whosAsking) {
        this.whosAsking = whosAsking;
    }

    @JsonProperty("whos_asking")
    public Credentials getWhosAsking() {
        return whosAsking;
    }
}

/*
 * Carries one email address together with the credentials, city id and client details that
 * CityRequest2 holds. Jackson reads it through the annotated constructor and writes the address
 * back under the same email key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class EmailRequest extends CityRequest2 {

    private String email;

    @JsonCreator
    public EmailRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                        @JsonProperty("email") String email,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        this.email = email;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

}

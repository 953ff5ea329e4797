/*
 * Adds nothing to CityRequest2: a concrete request holding only credentials, city id and client
 * details, built by Jackson from whos_asking, city_id and client_details, for calls that need no
 * other fields.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class CityRequest extends CityRequest2 {

    @JsonCreator
    public CityRequest(@JsonProperty("whos_asking") Credentials2 creds,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("client_details") ClientDetails clientDetails) {
        super(creds, cityId, clientDetails);
    }
}

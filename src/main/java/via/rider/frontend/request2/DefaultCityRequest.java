/*
 * Sends only the shared CityRequest2 data (credentials, city id and client details) and adds no
 * fields of its own; the annotated constructor parameters give Jackson the JSON keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class DefaultCityRequest extends CityRequest2 {


    public DefaultCityRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
    }
}

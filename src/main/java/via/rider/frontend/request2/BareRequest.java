/*
 * Carries only the shared request fields, with no payload of its own: credentials under
 * "whos_asking", "city_id" and "client_details". Jackson can rebuild it from JSON through the
 * annotated constructor.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class BareRequest extends CityRequest2 {

    @JsonCreator
    public BareRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("client_details") ClientDetails clientDetails)         {
        super(credentials, cityId, clientDetails);
    }
}

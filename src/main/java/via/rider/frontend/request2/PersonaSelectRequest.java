/*
 * Selects a persona by its Long id in a city request, with the same shape and JSON keys as
 * PersonaIdRequest. Credentials, city and client details go to CityRequest2, and persona_id is
 * stored as given, null included.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class PersonaSelectRequest extends CityRequest2 {

    private Long personaId;

    @JsonCreator
    public PersonaSelectRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientDetails clientDetails,
                                @JsonProperty("persona_id") Long personaId) {
        super(whosAsking, cityId, clientDetails);
        this.personaId = personaId;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }
}

/*
 * Identifies one persona by its Long id within a city request. CityRequest2 keeps credentials,
 * city and client details; persona_id is read by the creator constructor and written by the getter
 * under the same key. A missing persona_id stays null.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class PersonaIdRequest extends CityRequest2 {

    private Long personaId;

    @JsonCreator
    public PersonaIdRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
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

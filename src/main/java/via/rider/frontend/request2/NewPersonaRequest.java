/*
 * Carries a Persona object under "new_persona" together with the common credentials, city id and
 * client details. The getter is named getPersona, but its annotation keeps the JSON key as
 * "new_persona".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.persona.Persona;

public class NewPersonaRequest extends CityRequest2 {

    private Persona newPersona;

    /**
     * The argument order puts the persona second and client details last, so positional callers
     * differ from the superclass order of credentials, city id, client details.
     */
    @JsonCreator
    public NewPersonaRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                             @JsonProperty("new_persona") Persona newPersona,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientDetails clientDetails)
    {
        super(credentials, cityId, clientDetails);
        this.newPersona = newPersona;
    }

    @JsonProperty("new_persona")
    public Persona getPersona() {
        return newPersona;
    }
}

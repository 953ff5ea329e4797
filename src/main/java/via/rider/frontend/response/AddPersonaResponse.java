/*
 * Jackson builds this read-only reply from uuid, personas and new_persona_id, skipping unknown
 * keys. uuid goes to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.persona.Personas;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to adding a profile: the rider's profiles and the new one's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddPersonaResponse extends BaseResponse {
    private Personas personas;
    /**
     * This is a boxed Long, so a reply without new_persona_id yields null rather than 0. Check for
     * null before unboxing.
     */
    private Long newPersonaId;

    @JsonCreator
    public AddPersonaResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("personas") Personas personas,
                              @JsonProperty("new_persona_id") Long newPersonaId) {
        super(uuid);
        this.personas = personas;
        this.newPersonaId = newPersonaId;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }

    @JsonProperty("new_persona_id")
    public Long getNewPersonaId() {
        return newPersonaId;
    }
}

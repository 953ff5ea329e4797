/*
 * Wraps one Personas object read from "personas" in a final field, with the uuid going to
 * BaseResponse, and the getter serializes it under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.persona.Personas;

public class PersonasResponse extends BaseResponse implements Serializable {
    /**
     * Stored as received, so a missing key leaves it null.
     */
    private final Personas personas;

    @JsonCreator
    public PersonasResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("personas") Personas personas) {
        super(uuid);
        this.personas = personas;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }
}

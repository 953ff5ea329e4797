/*
 * Jackson's view of a rider's profiles: the list, the id of the active one, and whether a new one
 * may be added. To find the active Persona, match activePersonaId against each Persona's
 * getPersonaId().
 */
package via.rider.frontend.model.persona;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Personas implements Serializable {
    private List<Persona> personas;
    private Long activePersonaId;
    private boolean canAddNewPersona;

    @JsonCreator
    public Personas(@JsonProperty("personas") List<Persona> personas,
                    @JsonProperty("active_persona_id") Long activePersonaId,
                    @JsonProperty("can_add_new_persona") boolean canAddNewPersona) {
        this.personas = personas;
        this.activePersonaId = activePersonaId;
        this.canAddNewPersona = canAddNewPersona;
    }

    @JsonProperty("personas")
    public List<Persona> getPersonas() {
        return personas;
    }

    @JsonProperty("active_persona_id")
    public Long getActivePersonaId() {
        return activePersonaId;
    }

    @JsonProperty("can_add_new_persona")
    public boolean canAddNewPersona() {
        return canAddNewPersona;
    }
}

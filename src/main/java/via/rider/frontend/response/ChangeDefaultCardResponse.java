/*
 * Carries a server reply with a message string and the rider's personas, read from the message and
 * personas keys. Unknown keys are ignored.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.persona.Personas;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeDefaultCardResponse extends BaseResponse {
    private String message;
    /**
     * Null if the personas key is missing; the constructor keeps the reference Jackson passes and
     * checks nothing.
     */
    private Personas personas;

    @JsonCreator
    public ChangeDefaultCardResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("message") String message,
                                     @JsonProperty("personas") Personas personas) {
        super(uuid);
        this.message = message;
        this.personas = personas;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }
}

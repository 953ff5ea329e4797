/*
 * A rider profile as Jackson reads it: an id, an email, a default payment method id, a PersonaType
 * and two auto flags. All come from snake_case keys and are written back under the same keys, and
 * Personas holds a list of these.
 */
package via.rider.frontend.model.persona;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A rider profile (personal or business) with its default payment method.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Persona implements Serializable {
    /**
     * The boxed Long ids are null when their key is missing. Compare them with equals rather than
     * ==, because Long values outside -128..127 box to separate objects.
     */
    private Long personaId;
    private String email;
    private Long defaultPaymentMethodId;
    /**
     * Jackson matches "persona_type" against the PersonaType constant names.
     */
    private PersonaType personaType;
    private Boolean autorefill;
    private Boolean autorenew;

    @JsonCreator
    public Persona(@JsonProperty("persona_id") Long personaId,
                   @JsonProperty("email") String email,
                   @JsonProperty("default_payment_method_id") Long defaultPaymentMethodId,
                   @JsonProperty("persona_type") PersonaType personaType,
                   @JsonProperty("autorefill") Boolean autorefill,
                   @JsonProperty("autorenew") Boolean autorenew) {
        this.personaId = personaId;
        this.email = email;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.personaType = personaType;
        this.autorefill = autorefill;
        this.autorenew = autorenew;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }

    @JsonProperty("autorefill")
    public Boolean isAutorefill() {
        return autorefill;
    }

    @JsonProperty("autorenew")
    public Boolean isAutorenew() {
        return autorenew;
    }
}

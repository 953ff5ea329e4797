package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.persona.Persona;

/**
 * A profile the rider can pick (personal or business) with its default payment method; the
 * payment method is null when the profile has none yet.
 */
public class PersonaChoice implements Serializable {
    /**
     * Java serialization needs StoredPaymentMethod and Persona to be Serializable too, or writing
     * this object fails at runtime.
     */
    private final StoredPaymentMethod paymentMethod;
    private final Persona persona;

    public PersonaChoice(StoredPaymentMethod paymentMethod, Persona persona) {
        this.paymentMethod = paymentMethod;
        this.persona = persona;
    }

    public StoredPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public Persona getPersona() {
        return persona;
    }
}

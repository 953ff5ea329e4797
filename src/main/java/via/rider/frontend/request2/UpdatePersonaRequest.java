/*
 * Sends an updated Persona for a city, with an optional payment nonce, on top of the credentials
 * and client details that CityRequest2 holds. Jackson reads both through the creator constructor
 * and writes them back under updated_persona and nonce_details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.billing.PaymentNonce;

public class UpdatePersonaRequest extends CityRequest2 {

    private Persona updatedPersona;
    /**
     * NON_NULL here and on the getter leaves nonce_details out of the output when no nonce was
     * given, rather than sending null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentNonce mNonceDetails;

    @JsonCreator
    public UpdatePersonaRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("client_details") ClientDetails clientDetails,
                               @JsonProperty("updated_persona") Persona updatedPersona,
                               @JsonProperty("nonce_details") PaymentNonce nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        this.updatedPersona = updatedPersona;
        this.mNonceDetails = nonceDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentNonce getNonceDetails() {
        return mNonceDetails;
    }

    /**
     * Named getPersona, but written under updated_persona, the key the constructor reads.
     */
    @JsonProperty("updated_persona")
    public Persona getPersona() {
        return updatedPersona;
    }

}

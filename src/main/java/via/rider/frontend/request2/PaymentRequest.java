/*
 * Submits payment method details and an optional persona id on top of the common city request
 * fields. The details go out under "payment_method_details", and the persona id is written only
 * when it is non-null.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentMethodInit;

public class PaymentRequest extends CityRequest2 {

    private PaymentMethodInit mPaymentMethodDetails;

    /**
     * Field and getter carry the same name and NON_NULL, so Jackson treats them as one property. A
     * request built with a null personaId has no "persona_id" key in its output, while any
     * non-null value is sent as a number.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("persona_id")
    private Long mPersonaId;

    @JsonCreator
    public PaymentRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientDetails clientDetails,
                          @JsonProperty("payment_method_details") PaymentMethodInit paymentMethodDetails,
                          @JsonProperty("persona_id") Long personaId)
    {
        super(credentials, cityId, clientDetails);
        mPaymentMethodDetails = paymentMethodDetails;
        mPersonaId = personaId;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodInit getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }
}

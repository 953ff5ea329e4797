package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The client data a payment provider set up for the rider, sent back when a payment session is
 * requested.
 */
public class PaymentClientSettings extends PaymentProviderClientData {

    @JsonCreator
    public PaymentClientSettings(@JsonProperty("email") String email,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("redirect_url") String redirectUrl) {
        super(email, token, redirectUrl);
    }
}

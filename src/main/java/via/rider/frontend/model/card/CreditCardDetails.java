/*
 * Pairs a card's showable fields with its encrypted form for the JSON exchanged with the server,
 * under "viewable_card_details" and "encrypted_card_details".
 */
package via.rider.frontend.model.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.card.EncryptedCardDetails;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardDetails {
    private ViewableCardDetails viewableCardDetails;
    private EncryptedCardDetails encryptedCardDetails;

    /**
     * The encrypted part comes first, the reverse of the field order; Jackson matches by name, but
     * direct callers must pass the arguments in this order.
     */
    @JsonCreator
    public CreditCardDetails(@JsonProperty("encrypted_card_details") EncryptedCardDetails encryptedCardDetails,
                             @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails) {
        this.viewableCardDetails = viewableCardDetails;
        this.encryptedCardDetails = encryptedCardDetails;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }

    @JsonProperty("encrypted_card_details")
    public EncryptedCardDetails getEncryptedCardDetails() {
        return encryptedCardDetails;
    }
}

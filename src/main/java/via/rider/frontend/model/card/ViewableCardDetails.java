/*
 * Holds the showable side of a credit card: holder name, brand, last four digits, the
 * commuter-benefit, corporate-only and default flags, plus a zip code and an id. The JSON
 * constructor fills the first six fields from the server. The second constructor builds the same
 * object from a card being entered, deriving the brand and last digits from the number and also
 * setting the zip code and id. The getters write every field back under snake_case keys.
 */
package via.rider.frontend.model.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.rider.PersonName;

/**
 * The parts of a card that may be shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewableCardDetails implements Serializable {
    private String cCName;
    private CreditCardType creditCardType;
    private String lastFourDigits;
    private boolean commuterBenefit;
    private boolean corporateOnly;
    /**
     * Boxed, unlike the other two flags, so a response without "is_default" gives null rather than
     * false.
     */
    private Boolean mDefault;
    private String zipCode;
    private Long id;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("cc_name") String cCName,
                               @JsonProperty("credit_card_type") CreditCardType creditCardType,
                               @JsonProperty("last_four_digits") String lastFourDigits,
                               @JsonProperty("is_commuter_benefit") boolean commuterBenefit,
                               @JsonProperty("is_corporate_only") boolean corporateOnly,
                               @JsonProperty("is_default") Boolean mDefault) {
        this.cCName = cCName;
        this.creditCardType = creditCardType;
        this.lastFourDigits = lastFourDigits;
        this.commuterBenefit = commuterBenefit;
        this.corporateOnly = corporateOnly;
        this.mDefault = mDefault;
    }

    /**
     * The visible details of a card being entered, named after its holder: the brand and the last
     * four digits are taken from the number when not given; the number itself is not kept.
     */
    public ViewableCardDetails(PersonName cardHolder, String zipCode, String cardNumber, Long id, boolean mDefault,
                               boolean commuterBenefit, CreditCardType creditCardType, boolean corporateOnly,
                               String lastFourDigits) {
        // With no brand or last digits given, the brand comes from CreditCardType.forCardNumber
        // and a number such as "4111111111111111" yields "1111". A number shorter than four
        // characters, such as "12", is kept whole because the start index is clamped to 0. A given
        // lastFourDigits, or a null number, passes through unchanged. The primitive mDefault is
        // boxed here, so this path never leaves the default flag null.
        this(cardHolder != null ? cardHolder.getFullName() : null,
                creditCardType != null ? creditCardType : CreditCardType.forCardNumber(cardNumber),
                lastFourDigits != null || cardNumber == null ? lastFourDigits
                        : cardNumber.substring(Math.max(0, cardNumber.length() - 4)),
                commuterBenefit, corporateOnly, mDefault);
        // zipCode and id are set only here; objects built from JSON leave both null even though
        // their getters serialise them.
        this.zipCode = zipCode;
        this.id = id;
    }

    @JsonProperty("cc_name")
    public String getCCName() {
        return cCName;
    }

    @JsonProperty("credit_card_type")
    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        return lastFourDigits;
    }

    @JsonProperty("is_commuter_benefit")
    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }

    @JsonProperty("is_corporate_only")
    public boolean isCorporateOnly() {
        return corporateOnly;
    }

    @JsonProperty("is_default")
    public Boolean isDefault() {
        return mDefault;
    }

    @JsonProperty("zip_code")
    public String getZipCode() {
        return zipCode;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }
}

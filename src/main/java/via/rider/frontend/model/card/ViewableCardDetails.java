package via.rider.frontend.model.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The parts of a card that may be shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewableCardDetails implements Serializable {
    private String cCName;
    private String creditCardType;
    private String lastFourDigits;
    private boolean commuterBenefit;
    private boolean corporateOnly;
    private Boolean mDefault;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("cc_name") String cCName,
                               @JsonProperty("credit_card_type") String creditCardType,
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

    @JsonProperty("cc_name")
    public String getCCName() {
        return cCName;
    }

    @JsonProperty("credit_card_type")
    public String getCreditCardType() {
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
}

/*
 * One option for buying ride credit: an id, the amount granted and the amount to pay (both in
 * cents), the currency, and a confirmation text. Jackson fills it from snake_case keys and writes
 * it back under them.
 */
package via.rider.frontend.model.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditPurchaseOption implements Serializable {
    private Integer id;
    /**
     * The granted and paid amounts are separate fields, so they can differ; with 1200 granted for
     * 1000 paid, the rider receives 200 cents more than was paid. Both are boxed Longs and are
     * null when missing.
     */
    private Long amountGrantedInCents;
    private Long amountToPayInCents;
    /**
     * The currency arrives as a plain String and is not checked here.
     */
    private String currency;
    private String optionConfirmation;

    @JsonCreator
    public CreditPurchaseOption(@JsonProperty("id") Integer id,
                                @JsonProperty("amount_granted_in_cents") Long amountGrantedInCents,
                                @JsonProperty("amount_to_pay_in_cents") Long amountToPayInCents,
                                @JsonProperty("currency") String currency,
                                @JsonProperty("option_confirmation") String optionConfirmation) {
        this.id = id;
        this.amountGrantedInCents = amountGrantedInCents;
        this.amountToPayInCents = amountToPayInCents;
        this.currency = currency;
        this.optionConfirmation = optionConfirmation;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("amount_granted_in_cents")
    public Long getAmountGrantedInCents() {
        return amountGrantedInCents;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Long getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("option_confirmation")
    public String getOptionConfirmation() {
        return optionConfirmation;
    }
}

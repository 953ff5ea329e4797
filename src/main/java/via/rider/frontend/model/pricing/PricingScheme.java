/*
 * Holds a price scheme's numbers as Jackson reads them from snake_case keys: a price change amount
 * and its type, a base price, and three extra price multipliers. Nothing here computes a price.
 */
package via.rider.frontend.model.pricing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingScheme {
    /**
     * Stored as an int, so it cannot hold more than 2,147,483,647 cents, while the base price uses
     * a long. Every field in this class is primitive, so a missing key gives 0 or 0.0 under
     * Jackson's defaults.
     */
    private int priceChangeCents;
    /**
     * A free String rather than an enum, so any value the server sends passes through unchecked.
     */
    private String priceChangeType;
    private long basePriceCents;
    /**
     * Float multipliers carry about seven significant digits; for example, 1.1f is stored as about
     * 1.10000002, so multiplying cents by one needs explicit rounding.
     */
    private float firstExtraPriceMultiplier;
    private float secondExtraPriceMultiplier;
    private float thirdExtraPriceMultiplier;

    @JsonCreator
    public PricingScheme(@JsonProperty("price_change_cents") int priceChangeCents,
                         @JsonProperty("price_change_type") String priceChangeType,
                         @JsonProperty("base_price_cents") long basePriceCents,
                         @JsonProperty("first_extra_price_multiplier") float firstExtraPriceMultiplier,
                         @JsonProperty("second_extra_price_multiplier") float secondExtraPriceMultiplier,
                         @JsonProperty("third_extra_price_multiplier") float thirdExtraPriceMultiplier) {
        this.priceChangeCents = priceChangeCents;
        this.priceChangeType = priceChangeType;
        this.basePriceCents = basePriceCents;
        this.firstExtraPriceMultiplier = firstExtraPriceMultiplier;
        this.secondExtraPriceMultiplier = secondExtraPriceMultiplier;
        this.thirdExtraPriceMultiplier = thirdExtraPriceMultiplier;
    }

    @JsonProperty("price_change_cents")
    public int getPriceChangeCents() {
        return priceChangeCents;
    }

    @JsonProperty("price_change_type")
    public String getPriceChangeType() {
        return priceChangeType;
    }

    @JsonProperty("base_price_cents")
    public long getBasePriceCents() {
        return basePriceCents;
    }

    @JsonProperty("first_extra_price_multiplier")
    public float getFirstExtraPriceMultiplier() {
        return firstExtraPriceMultiplier;
    }

    @JsonProperty("second_extra_price_multiplier")
    public float getSecondExtraPriceMultiplier() {
        return secondExtraPriceMultiplier;
    }

    @JsonProperty("third_extra_price_multiplier")
    public float getThirdExtraPriceMultiplier() {
        return thirdExtraPriceMultiplier;
    }
}

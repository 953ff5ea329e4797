/*
 * Describes one purchasable subscription option read from JSON: its id, its price and a header
 * image address, each exposed by a getter under the same key.
 */
package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionOption implements Serializable {
    /**
     * Integer in cents by its key, so 1299 stands for 12.99. It is boxed, so an absent price is
     * null, not 0.
     */
    private Integer amountToPayInCents;
    private String headerImageUrl;
    private String id;

    @JsonCreator
    public SubscriptionOption(@JsonProperty("amount_to_pay_in_cents") Integer amountToPayInCents,
                              @JsonProperty("header_image_url") String headerImageUrl,
                              @JsonProperty("id") String id) {
        this.amountToPayInCents = amountToPayInCents;
        this.headerImageUrl = headerImageUrl;
        this.id = id;
    }

    /**
     * The getters are in a different order from the constructor's parameters, which has no effect
     * because every key is named explicitly.
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }
}

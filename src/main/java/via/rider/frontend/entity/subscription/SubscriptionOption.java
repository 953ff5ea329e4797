package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionOption {
    private Long amountToPayInCents;
    private String headerImageUrl;

    @JsonCreator
    public SubscriptionOption(@JsonProperty("amount_to_pay_in_cents") Long amountToPayInCents,
                              @JsonProperty("header_image_url") String headerImageUrl) {
        this.amountToPayInCents = amountToPayInCents;
        this.headerImageUrl = headerImageUrl;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Long getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }
}

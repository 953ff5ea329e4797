/*
 * Holds two payment options flags that Jackson reads from JSON: whether switching to ride credit
 * is enabled and whether autorenew is shown. Both are final and set only in the constructor.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PaymentOptionsConfig implements Serializable {

    private final boolean switchToRideCreditEnabled;
    private final boolean showAutorenew;

    @JsonCreator
    public PaymentOptionsConfig(@JsonProperty("switch_to_ride_credit_enabled") boolean switchToRideCreditEnabled,
                                @JsonProperty("show_autorenew") boolean showAutorenew) {
        this.switchToRideCreditEnabled = switchToRideCreditEnabled;
        this.showAutorenew = showAutorenew;
    }

    @JsonProperty("switch_to_ride_credit_enabled")
    public boolean isSwitchToRideCreditEnabled() {
        return switchToRideCreditEnabled;
    }

    @JsonProperty("show_autorenew")
    public boolean showAutorenew() {
        return showAutorenew;
    }
}

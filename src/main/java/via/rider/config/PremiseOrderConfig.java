/*
 * Exposes one flag, which Jackson fills, saying whether the subpremise comes before the address.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PremiseOrderConfig {

    /**
     * Jackson sets this private field directly. If the key is absent, it stays false.
     */
    @JsonProperty("show_subpremise_before_address")
    private boolean showPremiseBeforeAddress;

    public boolean shouldShowPremiseBeforeAddress() {
        return showPremiseBeforeAddress;
    }
}

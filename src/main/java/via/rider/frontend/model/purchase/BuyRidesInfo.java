/*
 * Holds three server-supplied texts for the auto-refill option of the buy-ride-credit screen: a
 * header, a sub-header and a confirmation text. They are read from snake_case keys and written
 * back under them, and the class implements Serializable.
 */
package via.rider.frontend.model.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Texts of the buy-ride-credit screen's auto-refill option.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyRidesInfo implements Serializable {
    /**
     * Each text is null when its key is missing, so check it before use.
     */
    private String autorefillHeader;
    private String autorefillSubHeader;
    private String autorefillConfirmationText;

    @JsonCreator
    public BuyRidesInfo(@JsonProperty("autorefill_header") String autorefillHeader,
                        @JsonProperty("autorefill_sub_header") String autorefillSubHeader,
                        @JsonProperty("autorefill_confirmation_text") String autorefillConfirmationText) {
        this.autorefillHeader = autorefillHeader;
        this.autorefillSubHeader = autorefillSubHeader;
        this.autorefillConfirmationText = autorefillConfirmationText;
    }

    @JsonProperty("autorefill_header")
    public String getAutorefillHeader() {
        return autorefillHeader;
    }

    @JsonProperty("autorefill_sub_header")
    public String getAutorefillSubHeader() {
        return autorefillSubHeader;
    }

    @JsonProperty("autorefill_confirmation_text")
    public String getAutorefillConfirmationText() {
        return autorefillConfirmationText;
    }
}

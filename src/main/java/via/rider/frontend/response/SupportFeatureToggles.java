/*
 * Holds one switch read from show_additional_support_options; unlike most replies here it has no
 * uuid and no base class.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportFeatureToggles {
    private boolean showAdditionalSupportOptions;

    @JsonCreator
    public SupportFeatureToggles(@JsonProperty("show_additional_support_options") boolean showAdditionalSupportOptions) {
        this.showAdditionalSupportOptions = showAdditionalSupportOptions;
    }

    /**
     * The getter lacks an is or get prefix, so Jackson finds it only through this annotation.
     */
    @JsonProperty("show_additional_support_options")
    public boolean showAdditionalSupportOptions() {
        return showAdditionalSupportOptions;
    }
}

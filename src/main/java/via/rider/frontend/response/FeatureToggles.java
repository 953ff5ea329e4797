/*
 * Holds two boolean switches, read from allow_kiosk_booking and perform_3ds, that
 * FeatureToggleConfig nests under its feature_toggles key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureToggles {
    private boolean allowKioskBooking;
    /**
     * Both flags are primitive, so with Jackson's default settings a missing key reads as false.
     * The annotated getters keep the original keys when the object is written back.
     */
    private boolean shouldPerform3ds;

    @JsonCreator
    public FeatureToggles(@JsonProperty("allow_kiosk_booking") boolean allowKioskBooking,
                          @JsonProperty("perform_3ds") boolean shouldPerform3ds) {
        this.allowKioskBooking = allowKioskBooking;
        this.shouldPerform3ds = shouldPerform3ds;
    }

    @JsonProperty("allow_kiosk_booking")
    public boolean allowKioskBooking() {
        return allowKioskBooking;
    }

    @JsonProperty("perform_3ds")
    public boolean shouldPerform3ds() {
        return shouldPerform3ds;
    }
}

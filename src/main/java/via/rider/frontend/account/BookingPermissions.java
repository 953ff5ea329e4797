/*
 * Holds two booking permissions from JSON, whether kiosk booking is allowed and whether 3ds should
 * be performed, both set only by the creator and exposed under the same keys.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookingPermissions  {

    private boolean allowKioskBooking;

    private final boolean mPerform3ds;

    /**
     * Both parameters are primitives, so under Jackson's defaults an absent key reads as false.
     */
    @JsonCreator
    public BookingPermissions(@JsonProperty("allow_kiosk_booking") boolean allowKioskBooking,
                              @JsonProperty("should_perform_3ds") boolean perform3ds) {
        this.allowKioskBooking = allowKioskBooking;
        mPerform3ds = perform3ds;
    }

    @JsonProperty("allow_kiosk_booking")
    public boolean allowKioskBooking() {
        return allowKioskBooking;
    }

    @JsonProperty("should_perform_3ds")
    public boolean shouldPerform3ds() {
        return mPerform3ds;
    }
}

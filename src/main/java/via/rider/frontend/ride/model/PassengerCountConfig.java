/*
 * Wraps a single flag, passenger_count_change_enabled, which Jackson reads through the constructor
 * and the getter writes back under the same key. A missing key yields false.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PassengerCountConfig implements Serializable {

    private boolean isPassengerCountChangeEnabled;

    @JsonCreator
    public PassengerCountConfig(@JsonProperty("passenger_count_change_enabled") boolean isPassengerCountChangeEnabled) {
        this.isPassengerCountChangeEnabled = isPassengerCountChangeEnabled;
    }

    @JsonProperty("passenger_count_change_enabled")
    public boolean isPassengerCountChangeEnabled() {
        return isPassengerCountChangeEnabled;
    }
}

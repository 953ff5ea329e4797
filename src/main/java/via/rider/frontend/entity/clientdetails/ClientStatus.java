/*
 * Carries two client status values between the app and JSON. Jackson builds it through the
 * annotated constructor and writes it through the annotated getters, so both directions use the
 * keys client_ts and location_services_enabled.
 */
package via.rider.frontend.entity.clientdetails;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Client clock (seconds) and whether location services are on.
 */
public class ClientStatus {
    /**
     * Primitive double, so under Jackson's default settings an absent client_ts becomes 0.0 rather
     * than null.
     */
    private double clientTs;
    private boolean locationServicesEnabled;

    @JsonCreator
    public ClientStatus(@JsonProperty("client_ts") double clientTs,
                        @JsonProperty("location_services_enabled") boolean locationServicesEnabled) {
        this.clientTs = clientTs;
        this.locationServicesEnabled = locationServicesEnabled;
    }

    @JsonProperty("client_ts")
    public double getClientTs() {
        return clientTs;
    }

    @JsonProperty("location_services_enabled")
    public boolean isLocationServicesEnabled() {
        return locationServicesEnabled;
    }
}

/*
 * Immutable, serializable trio of public transport identifiers, one line and the pickup and
 * dropoff stations, read from and written to JSON under the same snake_case keys. RideInfo holds
 * one under public_transport_info.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PublicTransportInfo implements Serializable {

    /**
     * All three are plain strings; nothing here checks that they are present or that they refer to
     * known lines or stations.
     */
    private final String lineId;
    private final String pickupStationId;
    private final String dropoffStationId;

    @JsonCreator
    public PublicTransportInfo(@JsonProperty("line_id") String lineId,
                               @JsonProperty("pickup_station_id") String pickupStationId,
                               @JsonProperty("dropoff_station_id") String dropoffStationId) {
        this.lineId = lineId;
        this.pickupStationId = pickupStationId;
        this.dropoffStationId = dropoffStationId;
    }

    @JsonProperty("dropoff_station_id")
    public String getDropoffStationId() {
        return dropoffStationId;
    }

    @JsonProperty("line_id")
    public String getLineId() {
        return lineId;
    }

    @JsonProperty("pickup_station_id")
    public String getPickupStationId() {
        return pickupStationId;
    }
}

/*
 * Read-only record of one past ride, with no setters. Jackson fills it through the annotated
 * constructor, and the getters carry the same @JsonProperty keys, so JSON written from an instance
 * uses the keys it was read from. Unknown JSON keys are dropped rather than causing a failure.
 * Java serialization also needs its nested types to be serializable, as LiveSupportComponent is.
 * HistoryItem holds one of these as its ride details.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.ride.model.RideSupplier;

/**
 * Details of a past ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDetails implements Serializable {
    /**
     * Boxed, so a missing ride_id stays null; compare values with equals, not ==.
     */
    private Long rideId;
    /**
     * Primitive long, as is passengersCount, so an absent key yields 0 under Jackson's defaults
     * and cannot be told apart from a real 0.
     */
    private long pickupTs;
    private int passengersCount;
    /**
     * Address kept as a list of strings. The constructor stores the given list and the getter
     * returns that same list, so edits made through either reference change this record.
     */
    private List<String> originAddress;
    private List<String> destinationAddress;
    private String driverName;
    private String rideCostStr;
    private RideSupplier rideSupplier;
    private PersonaType personaType;
    /**
     * Nested object built by LiveSupportComponent's own creator; null when the key is missing or
     * null.
     */
    private LiveSupportComponent liveSupportComponent;

    @JsonCreator
    public HistoryDetails(@JsonProperty("ride_id") Long rideId,
                          @JsonProperty("pickup_ts") long pickupTs,
                          @JsonProperty("passengers_count") int passengersCount,
                          @JsonProperty("origin_address") List<String> originAddress,
                          @JsonProperty("destination_address") List<String> destinationAddress,
                          @JsonProperty("driver_name") String driverName,
                          @JsonProperty("ride_cost_str") String rideCostStr,
                          @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                          @JsonProperty("persona_type") PersonaType personaType,
                          @JsonProperty("live_support_component") LiveSupportComponent liveSupportComponent) {
        this.rideId = rideId;
        this.pickupTs = pickupTs;
        this.passengersCount = passengersCount;
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
        this.driverName = driverName;
        this.rideCostStr = rideCostStr;
        this.rideSupplier = rideSupplier;
        this.personaType = personaType;
        this.liveSupportComponent = liveSupportComponent;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("pickup_ts")
    public long getPickupTs() {
        return pickupTs;
    }

    @JsonProperty("passengers_count")
    public int getPassengersCount() {
        return passengersCount;
    }

    @JsonProperty("origin_address")
    public List<String> getOriginAddress() {
        return originAddress;
    }

    @JsonProperty("destination_address")
    public List<String> getDestinationAddress() {
        return destinationAddress;
    }

    @JsonProperty("driver_name")
    public String getDriverName() {
        return driverName;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostStr() {
        return rideCostStr;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }

    @JsonProperty("live_support_component")
    public LiveSupportComponent getLiveSupportComponent() {
        return liveSupportComponent;
    }
}

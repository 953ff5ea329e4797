/*
 * Records the request behind a ride proposal so it can be saved as JSON and asked for again.
 * Jackson builds it through the annotated constructor and writes it through the annotated getters,
 * which use the same snake_case names, so a saved copy reads back with the same values. Only the
 * passenger count can change after construction.
 */
package via.rider.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.geo.PlaceLocation;

/**
 * What a proposal was asked for: origin, destination, passenger count and the labels shown for
 * them. Saved so that a later request can ask for the same again.
 */
public class ProposalInfo implements Serializable {
    private final PlaceLocation origin;
    private final PlaceLocation destination;
    private int passengersCount;
    private final String originLabel;
    private final String destinationLabel;

    /**
     * The property names here must match those on the getters, or a saved entry would not map back
     * to the same fields.
     */
    @JsonCreator
    public ProposalInfo(@JsonProperty("origin") PlaceLocation origin,
                        @JsonProperty("destination") PlaceLocation destination,
                        @JsonProperty("passengers_count") int passengersCount,
                        @JsonProperty("origin_label") String originLabel,
                        @JsonProperty("destination_label") String destinationLabel) {
        this.origin = origin;
        this.destination = destination;
        this.passengersCount = passengersCount;
        this.originLabel = originLabel;
        this.destinationLabel = destinationLabel;
    }

    @JsonProperty("origin")
    public PlaceLocation getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public PlaceLocation getDestination() {
        return destination;
    }

    @JsonProperty("passengers_count")
    public int getPassengersCount() {
        return passengersCount;
    }

    /**
     * The only mutable field, so a repeated request can change the passenger count while locations
     * and labels stay as saved.
     */
    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    @JsonProperty("origin_label")
    public String getOriginLabel() {
        return originLabel;
    }

    @JsonProperty("destination_label")
    public String getDestinationLabel() {
        return destinationLabel;
    }
}

/*
 * Describes one stop point: an integer id, a location wrapped in LatLngHolder, and lists of
 * PassengerTask entries for pickups and drop-offs. Jackson builds it through the constructor, and
 * the getters write each part back under the same keys as nested objects.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class StopPoint {

    private int mId;
    private LatLngHolder mStopLocation;

    /**
     * Both lists are stored and returned without copying; either is null if its key is absent.
     */
    private List<PassengerTask> mPickups;
    private List<PassengerTask> mDropoffs;

    @JsonCreator
    public StopPoint(@JsonProperty("stop_point_id") int id,
                     @JsonProperty("stop_location") LatLngHolder stopLocation,
                     @JsonProperty("pickups") List<PassengerTask> pickups,
                     @JsonProperty("dropoffs") List<PassengerTask> dropoffs) {

        this.mId = id;
        this.mStopLocation = stopLocation;
        this.mPickups = pickups;
        this.mDropoffs = dropoffs;
    }

    @JsonProperty("dropoffs")
    public List<PassengerTask> getDropoffs() {
        return mDropoffs;
    }

    @JsonProperty("stop_point_id")
    public int getId() {
        return mId;
    }

    @JsonProperty("pickups")
    public List<PassengerTask> getPickups() {
        return mPickups;
    }

    @JsonProperty("stop_location")
    public LatLngHolder getStopLocation() {
        return mStopLocation;
    }


}

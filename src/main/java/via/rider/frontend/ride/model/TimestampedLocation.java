/*
 * Pairs a LatLng2 with the epoch-millisecond time at which this object was built, and writes both
 * out as latlng and timestamp.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.LatLng2;

public class TimestampedLocation {

    private LatLng2 mLocation;
    private Long mTimeStamp;

    @JsonCreator
    public TimestampedLocation(@JsonProperty("latlng") LatLng2 location) {
        this.mLocation = location;
        // Taken from the local clock at construction, so a deserialized instance carries the time
        // of parsing rather than a value from the JSON.
        this.mTimeStamp = System.currentTimeMillis();
    }

    @JsonProperty("latlng")
    public LatLng2 getLatLng() {
        return mLocation;
    }

    @JsonProperty("timestamp")
    public long getTimeStamp() {
        return mTimeStamp;
    }

}

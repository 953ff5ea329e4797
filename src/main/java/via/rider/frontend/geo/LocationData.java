/*
 * A single device location fix, carried in JSON as "lat", "lng", "accuracy" and "timestamp" and
 * filled only through the annotated constructor.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A location fix of the device, as sent with heartbeats and ride requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationData {
    /**
     * Primitive coordinates: when "lat" or "lng" is missing, Jackson supplies 0.0 by default, so a
     * missing coordinate cannot be told apart from a real zero.
     */
    private double lat;
    private double lng;
    /**
     * Boxed so that a fix without an accuracy or a time is carried as null rather than zero.
     */
    private Float accuracy;
    private Long timestamp;

    @JsonCreator
    public LocationData(@JsonProperty("lat") double lat,
                        @JsonProperty("lng") double lng,
                        @JsonProperty("accuracy") Float accuracy,
                        @JsonProperty("timestamp") Long timestamp) {
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return lng;
    }

    @JsonProperty("accuracy")
    public Float getAccuracy() {
        return accuracy;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return timestamp;
    }
}

/*
 * Asks about one point of interest for a trip, sending the poi id, origin and destination
 * coordinates, a timetable start time and a walking time. The constructor takes the start time in
 * milliseconds and stores it as fractional seconds. It also copies the destination into a second
 * field, so the same coordinate is serialized under both "destination" and "location".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LatLng2;

public class PoiRequest extends CityRequest2 {

    private final String mPoiId;

    private final LatLng2 mOrigin;
    private final LatLng2 mDestination;
    private final LatLng2 mLocation;

    private final Double mTimestamp;

    private final long mWalkingTimeToWlp;

    public PoiRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                      @JsonProperty("city_id") Long cityId,
                      @JsonProperty("client_details") ClientDetails clientDetails,
                      @JsonProperty("poi_id") String poiId,
                      @JsonProperty("origin") LatLng2 origin,
                      @JsonProperty("destination") LatLng2 destination,
                      @JsonProperty("timetable_from_timestamp") long timestamp,
                      @JsonProperty("walking_time_to_wlp") long walkingTimeToWlp) {
        super(credentials, cityId, clientDetails);
        mPoiId = poiId;
        mOrigin = origin;
        // In this chained assignment both fields reference the same LatLng2, so the output has
        // identical "destination" and "location" values, and a null destination makes both null.
        mDestination = mLocation = destination;
        // milliseconds to seconds
        mTimestamp = timestamp / 1000.0;
        mWalkingTimeToWlp = walkingTimeToWlp;
    }

    @JsonProperty("destination")
    public LatLng2 getDestination() {
        return mDestination;
    }

    @JsonProperty("location")
    public LatLng2 getLocation() {
        return mLocation;
    }

    @JsonProperty("origin")
    public LatLng2 getOrigin() {
        return mOrigin;
    }

    @JsonProperty("poi_id")
    public String getPoiId() {
        return mPoiId;
    }

    @JsonProperty("timetable_from_timestamp")
    public Double getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("walking_time_to_wlp")
    public long getWalkingTimeToWlp() {
        return mWalkingTimeToWlp;
    }
}

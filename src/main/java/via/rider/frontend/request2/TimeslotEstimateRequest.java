/*
 * Adds an origin, a destination and a timeslot method string to the credentials, city id and
 * client details kept by CityRequest2. Each of the three carries NON_NULL on both field and
 * getter, so only the ones supplied appear in the JSON, under origin_geopoint,
 * destination_geopoint and timeslot_method.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LatLng2;

/**
 *
 * Request for getting a timeslot from the backend.
 *
 */
public class TimeslotEstimateRequest extends CityRequest2 {

    /**
     * The same key and inclusion rule sit on the field and on its getter; keep the two matching
     * when renaming either.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    private LatLng2 mOrigin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    private LatLng2 mDestination;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    private String mTimeslotMethod;

    /**
     * Jackson binds by key, so origin, destination and method may each be missing from incoming
     * JSON and arrive as null.
     */
    @JsonCreator
    public TimeslotEstimateRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                                   @JsonProperty("city_id") Long cityId,
                                   @JsonProperty("client_details") ClientDetails clientDetails,
                                   @JsonProperty("origin_geopoint") LatLng2 mOrigin,
                                   @JsonProperty("destination_geopoint") LatLng2 mDestination ,
                                   @JsonProperty("timeslot_method") String mTimeslotMethod ) {
        super(credentials, cityId, clientDetails);
        // The parameters reuse the field names, so the this. prefix is required to set the fields
        // rather than reassign the parameters.
        this.mOrigin = mOrigin;
        this.mDestination = mDestination;
        this.mTimeslotMethod = mTimeslotMethod;
    }

    /**
     * Null when no destination was given; it is then left out, so e.g. a request with only an
     * origin sends origin_geopoint alone.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    public LatLng2 getDestination() {
        return mDestination;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    public LatLng2 getOrigin() {
        return mOrigin;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }
}

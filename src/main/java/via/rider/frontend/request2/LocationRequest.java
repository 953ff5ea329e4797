/*
 * Sends a location together with the city id, credentials and client details. The constructor
 * accepts a plain LatLng2 under location and wraps it in a new TimestampedLocation. The location
 * key written back therefore holds that wrapper rather than the LatLng2 that came in.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.TimestampedLocation;

public class LocationRequest extends CityRequest2
{
    private TimestampedLocation mLocationObject;

    @JsonCreator
    public LocationRequest(@JsonProperty("location") LatLng2 ll,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("client_details") ClientDetails clientDetails,
                           @JsonProperty("whos_asking") Credentials2 rider)
    {
        super(rider, cityId, clientDetails);
        mLocationObject = new TimestampedLocation(ll);
    }

    @JsonProperty("location")
    public TimestampedLocation getLocationObject()
    {
        return mLocationObject;
    }
}

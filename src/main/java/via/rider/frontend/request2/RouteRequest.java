/*
 * Carries an origin and a destination coordinate for a route, on top of the common city request
 * fields, sent as "origin_geopoint" and "destination_geopoint".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LatLng2;

public class RouteRequest extends CityRequest2{

    /**
     * Field and getter share the key and NON_NULL, so a null origin or destination is left out of
     * the JSON rather than written as null. For example, with only an origin set, the output holds
     * "origin_geopoint" and no destination key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    private LatLng2 mOrigin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    private LatLng2 mDestination;

    @JsonCreator
    public RouteRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientDetails clientDetails,
                        @JsonProperty("origin_geopoint")LatLng2 origin_geopoint,
                        @JsonProperty("destination_geopoint") LatLng2 destination_geopoint) {
        super(credentials, cityId, clientDetails);
        this.mOrigin = origin_geopoint;
        this.mDestination = destination_geopoint;
    }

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
}

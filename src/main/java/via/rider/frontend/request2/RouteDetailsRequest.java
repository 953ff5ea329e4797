/*
 * Adds a single string, written as route_identifier, to the credentials, city id and client
 * details that CityRequest2 keeps; the string is stored as given with no format check.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

/**
 *
 * Backend request for fetching route details by route identifier
 *
 */
public class RouteDetailsRequest extends CityRequest2 {

    private final String mRouteIdentifier;

    @JsonCreator
    public RouteDetailsRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("route_identifier") String mRouteIdentifier,
                               @JsonProperty("client_details") ClientDetails clientDetails) {
        super(credentials, cityId, clientDetails);
        // The parameter has the same name as the field, so the this. prefix is what makes this
        // assign the field rather than the parameter to itself.
        this.mRouteIdentifier = mRouteIdentifier;
    }

    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {
        return mRouteIdentifier;
    }
}

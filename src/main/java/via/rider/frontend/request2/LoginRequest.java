/*
 * Holds email-and-password login data with a city id, client details and an optional location. It
 * extends BaseRequest2 directly and so carries no whos_asking credentials. Jackson reads it
 * through the creator constructor and writes it through the getters.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.TimestampedLocation;

public class LoginRequest extends BaseRequest2 {

    private String email;
    private String password;
    /**
     * Paired with the getLatLng getter under the location key. NON_NULL leaves location out of the
     * output when it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TimestampedLocation latLng;
    private Long cityId;

    @JsonCreator
    public LoginRequest(@JsonProperty("email") String email,
                        @JsonProperty("password") String password,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientDetails clientDetails,
                        @JsonProperty("location") LatLng2 location) {
        super(clientDetails);
        this.email = email;
        this.password = password;
        this.cityId = cityId;
        // A supplied LatLng2 is wrapped in a TimestampedLocation; a null location stays null and
        // is not wrapped.
        this.latLng = location == null ? null : new TimestampedLocation(location);
    }

    @JsonProperty("city_id")
    public Long getCityId() { return cityId; }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("location")
    public TimestampedLocation getLatLng() { return latLng; }

    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

}

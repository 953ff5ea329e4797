/*
 * Sends an updated rider profile form for a city, with credentials and client details held by
 * CityRequest2. The form is final, set once by the creator constructor, and is written back under
 * updated_rider_profile, the same key it is read from.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.account.ProfileForm;

public class UpdateRiderProfileRequest extends CityRequest2 {

    private final ProfileForm riderProfile;

    @JsonCreator
    public UpdateRiderProfileRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("updated_rider_profile") ProfileForm updatedProfile,
                                     @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        riderProfile = updatedProfile;
    }

    @JsonProperty("updated_rider_profile")
    public ProfileForm getRiderProfile() {
        return riderProfile;
    }

}

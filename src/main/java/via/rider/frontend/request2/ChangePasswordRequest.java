/*
 * Carries the current and new password, written as current_password and new_password, next to the
 * credentials, city id and client details handed to CityRequest2. Both strings are final and
 * stored as given, with no check that they differ or are non-empty.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class ChangePasswordRequest extends CityRequest2 {
    private final String currentPassword;
    private final String newPassword;

    /**
     * The JSON key new_password feeds the parameter named newPass; Jackson binds by the
     * annotation, so renaming the parameter changes nothing on the wire.
     */
    @JsonCreator
    public ChangePasswordRequest(@JsonProperty("whos_asking") Credentials2 creds,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("current_password") String currentPassword,
                                 @JsonProperty("new_password") String newPass,
                                 @JsonProperty("client_details") ClientDetails clientDetails) {
        super(creds, cityId, clientDetails);
        this.currentPassword = currentPassword;
        this.newPassword = newPass;
    }

    @JsonProperty("current_password")
    public String getCurrentPassword() {
        return currentPassword;
    }

    @JsonProperty("new_password")
    public String getNewPassword() {
        return newPassword;
    }
}

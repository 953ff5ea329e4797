/*
 * Maps a login reply from JSON into an AccountInfoResponse: the account and identity go to the
 * parent, and the three login-specific parts are kept here. Jackson calls the annotated
 * constructor with each named key, so a key the server omits arrives as null and unknown keys are
 * skipped. The getters carry the same names back, so writing the object produces the keys it was
 * read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.login.ExistingUserResponse;
import via.rider.frontend.model.login.NewUserResponse;
import via.rider.frontend.ride.model.AnnouncementWrapper;

/**
 * Login reply: the account and identity, or for a web login the existing or new rider found, or
 * the announcement telling why the login failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends AccountInfoResponse {
    private final ExistingUserResponse existingRiderAccount;
    private final NewUserResponse newRiderAccount;
    private final AnnouncementWrapper error;

    @JsonCreator
    public LoginResponse(@JsonProperty("uuid") String uuid,
                         @JsonProperty("account") RiderAccountInfo riderAccount,
                         @JsonProperty("my_identity") Credentials whoAmI,
                         @JsonProperty("existing_rider_account") ExistingUserResponse existingRiderAccount,
                         @JsonProperty("new_rider_account") NewUserResponse newRiderAccount,
                         @JsonProperty("error") AnnouncementWrapper error) {
        // Only uuid, account and identity reach the parent; its other seven arguments are passed
        // as null, so whatever they hold stays unset for a login reply.
        super(uuid, riderAccount, whoAmI, null, null, null, null, null, null, null);
        this.existingRiderAccount = existingRiderAccount;
        this.newRiderAccount = newRiderAccount;
        this.error = error;
    }

    @JsonProperty("existing_rider_account")
    public ExistingUserResponse getExistingRiderAccount() {
        return existingRiderAccount;
    }

    @JsonProperty("new_rider_account")
    public NewUserResponse getNewRiderAccount() {
        return newRiderAccount;
    }

    @JsonProperty("error")
    public AnnouncementWrapper getError() {
        return error;
    }
}

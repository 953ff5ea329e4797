/*
 * Reply to a profile update as read from JSON: an optional message, an announcement and a rider
 * profile, each exposed read-only under its JSON key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.ProfileForm;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateProfileResponse extends BaseResponse {
    private String message;
    private Announcement announcement;
    private ProfileForm riderProfile;

    /**
     * Any of the three keys may be absent, and then its getter returns null; the uuid goes to
     * BaseResponse as in the other responses.
     */
    @JsonCreator
    public UpdateProfileResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("announcement") Announcement announcement,
                                 @JsonProperty("rider_profile") ProfileForm riderProfile) {
        super(uuid);
        this.message = message;
        this.announcement = announcement;
        this.riderProfile = riderProfile;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }

    @JsonProperty("rider_profile")
    public ProfileForm getRiderProfile() {
        return riderProfile;
    }
}

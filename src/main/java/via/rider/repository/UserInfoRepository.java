/*
 * Decides whether the profile, city and attribution id need reporting. It builds one text
 * fingerprint of the three and compares it with the fingerprint stored by the last saveUserInfo
 * call.
 */
package via.rider.repository;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.frontend.account.ProfileForm;
import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the profile, city and attribution id last reported to analytics, so they are reported
 * again only when one of them changed.
 */
public class UserInfoRepository extends BaseRepository {

    private static final String USER_INFO_PREFS = "via.rider.repository.USER_INFO_PREFS";
    private static final String USER_INFO = "via.rider.repository.USER_INFO";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public UserInfoRepository(Context context) {
        super(context, USER_INFO_PREFS);
    }

    public boolean isUserInfoChanged(ProfileForm profile, Long cityId, String appsFlyerId) {
        // Before any save the stored value is null, and a String never equals null, so the first
        // check always reports a change.
        return !describe(profile, cityId, appsFlyerId).equals(getString(USER_INFO, null));
    }

    public void saveUserInfo(ProfileForm profile, Long cityId, String appsFlyerId) {
        setString(USER_INFO, describe(profile, cityId, appsFlyerId));
    }

    private static String describe(ProfileForm profile, Long cityId, String appsFlyerId) {
        String profileJson;
        try {
            profileJson = MAPPER.writeValueAsString(profile);
        } catch (JsonProcessingException e) {
            profileJson = String.valueOf(profile);
        }
        // Fields are joined with a bar: profile JSON {"id":7}, city 3 and id "x" give
        // {"id":7}|3|x. A null city becomes the text "null".
        return profileJson + "|" + cityId + "|" + appsFlyerId;
    }
}

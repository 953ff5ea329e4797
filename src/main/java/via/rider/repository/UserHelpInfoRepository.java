package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.TimestampedState;
import via.rider.model.UserHelpInfo;

/**
 * Keeps one help-info entry per rider, keyed by the rider id the entry was created with.
 */
public class UserHelpInfoRepository extends BaseRepository {

    private static final String USER_HELP_INFO_PREFS = "via.rider.repository.USER_HELP_INFO_PREFS";
    /**
     * Key prefix; for rider 42 the key is "via.rider.repository.USER_HELP_INFO_42".
     */
    private static final String USER_HELP_INFO = "via.rider.repository.USER_HELP_INFO_";

    public UserHelpInfoRepository(Context context) {
        super(context, USER_HELP_INFO_PREFS);
    }

    /**
     * Null when nothing is saved for the rider.
     */
    public UserHelpInfo getUserHelpInfoById(long userId) {
        // Read back as UserHelpInfo, whatever TimestampedState subtype was saved.
        return getObject(USER_HELP_INFO + userId, UserHelpInfo.class);
    }

    /**
     * Saves the entry under the rider id it was created with, replacing any earlier one.
     */
    public void add(TimestampedState userHelpInfo) {
        saveObject(USER_HELP_INFO + userHelpInfo.getCreatedAt(), userHelpInfo);
    }

    public void updateUserHelpInfo(long userId, TimestampedState userHelpInfo) {
        // Replaces whatever was saved under this rider id.
        saveObject(USER_HELP_INFO + userId, userHelpInfo);
    }
}

/*
 * Holds the rider id and auth token, the chat account key and push token, and the new-user and
 * welcome-shown flags in one account preference file. getCredentials builds credentials only when
 * both a rider id and a token are stored. It also clears the new-user flag, as saveCredentials
 * does, so reading credentials changes stored state.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.auth.UserType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

public class CredentialsRepository extends BaseRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(CredentialsRepository.class);

    private static final String ACCOUNT_PREFS = "via.rider.repository.ACCOUNT_PREFS";
    private static final String RIDER_ID = "via.rider.repository.RIDER_ID";
    private static final String AUTH_TOKEN = "via.rider.repository.AUTH_TOKEN";
    private static final String ZD_CHAT_ACCOUNT_KEY = "via.rider.repository.ZD_CHAT_ACCOUNT_KEY";
    private static final String ZD_CHAT_PUSH_TOKEN = "via.rider.repository.ZD_CHAT_PUSH_TOKEN";
    private static final String NEW_USER = "via.rider.repository.NEW_USER";
    private static final String WELCOME_MESSAGE_SHOWN = "via.rider.repository.WELCOME_MESSAGE_SHOWN";

    public CredentialsRepository(Context context) {
        super(context, ACCOUNT_PREFS);
    }

    @Override
    public void drop() {
        super.drop();
    }

    @SuppressWarnings("unchecked")
    public <T extends Credentials2> Optional<T> getCredentials() {
        Long riderId = getRiderId();
        String authToken = getString(AUTH_TOKEN, null);

        // A rider id of 0 counts as absent because getRiderId defaults to 0L. Example: id 42 with
        // a token gives credentials, while id 42 with no token gives empty.
        if (riderId != 0 && authToken != null) {
            LOGGER.info(String.format("auth credentials found: %s", riderId));
            setIsNewUser(false);
            return Optional.of((T) new Credentials(UserType.RIDER, riderId, authToken));
        } else {
            LOGGER.error("auth credentials not found");
            return Optional.empty();
        }
    }

    public Long getRiderId() {
        return getLong(RIDER_ID, 0L);
    }

    public String getZopimChatAccountKey() {
        return getString(ZD_CHAT_ACCOUNT_KEY, "");
    }

    public String getZopimChatPushToken() {
        return getString(ZD_CHAT_PUSH_TOKEN, "");
    }

    /**
     * Stays true until credentials are saved or successfully read.
     */
    public boolean isNewUser() {
        return getBoolean(NEW_USER, true);
    }

    public boolean isWelcomeMessageShown() {
        return getBoolean(WELCOME_MESSAGE_SHOWN, false);
    }

    public void saveCredentials(Long riderId, String authToken) {
        LOGGER.debug(String.format("saving new credentials %s", riderId));

        // The new-user flag is cleared before the id and token are written.
        setIsNewUser(false);
        setLong(RIDER_ID, riderId);
        setString(AUTH_TOKEN, authToken);
    }

    public void setIsNewUser(boolean isNewUser) {
        setBoolean(NEW_USER, isNewUser);
    }

    public void setWelcomeMessageShown(boolean shown) {
        setBoolean(WELCOME_MESSAGE_SHOWN, shown);
    }

    public void setZopimChatAccountKey(@Nullable String accountKey) {
        if (!TextUtils.isEmpty(accountKey)) {
            // The key is trimmed, and null or empty input keeps the previous value, so this setter
            // cannot clear a stored key. The token setter below does not trim.
            setString(ZD_CHAT_ACCOUNT_KEY, accountKey.trim());
        }
    }

    public void setZopimChatPushToken(@Nullable String token) {
        if (!TextUtils.isEmpty(token)) {
            setString(ZD_CHAT_PUSH_TOKEN, token);
        }
    }
}

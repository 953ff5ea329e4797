package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the e-mail of the last login and whether that login went through the identity
 * provider.
 */
public class LoginEmailRepository extends BaseRepository {

    private static final String LOGIN_EMAIL_PREFS = "via.rider.repository.LOGIN_EMAIL_PREFS";
    private static final String LAST_LOGIN_EMAIL = "via.rider.repository.LAST_LOGIN_EMAIL";
    private static final String IS_IDM_LOGIN = "via.rider.repository.IS_IDM_LOGIN";

    public LoginEmailRepository(Context context) {
        super(context, LOGIN_EMAIL_PREFS);
    }

    /**
     * Empty when no login e-mail was saved.
     */
    public String getLastLoginEmail() {
        return getString(LAST_LOGIN_EMAIL, "");
    }

    public void save(String email) {
        // Overwrites the previous e-mail, so only the last login is kept.
        setString(LAST_LOGIN_EMAIL, email);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        // Stored under its own key, so saving the e-mail leaves this flag unchanged, and the
        // reverse.
        setBoolean(IS_IDM_LOGIN, isIdmLogin);
    }
}

/*
 * Keeps a single flag in its own preferences file telling whether the verification e-mail has been
 * sent again.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers whether the verification e-mail was sent again.
 */
public class EmailVerificationRepository extends BaseRepository {

    private static final String EMAIL_VERIFICATION_PREFS = "via.rider.repository.EMAIL_VERIFICATION_PREFS";
    private static final String EMAIL_RESENT = "via.rider.repository.EMAIL_RESENT";

    public EmailVerificationRepository(Context context) {
        super(context, EMAIL_VERIFICATION_PREFS);
    }

    public boolean isEmailResent() {
        // False until setEmailResent(true) has been stored.
        return getBoolean(EMAIL_RESENT, false);
    }

    public void setEmailResent(boolean resent) {
        setBoolean(EMAIL_RESENT, resent);
    }
}

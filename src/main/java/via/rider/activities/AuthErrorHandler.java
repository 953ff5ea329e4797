package via.rider.activities;

import via.rider.analytics.signup.LogoutSuccessEvent;
import via.rider.frontend.error.AuthError;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.repository.CredentialsRepository;
import via.rider.util.SessionLogoutUtils;

/**
 * Handles authentication errors.
 */
public class AuthErrorHandler {

    /**
     * Handles an authentication error.
     * If the user has stored credentials, it triggers a logout flow.
     *
     * @param activity The current activity
     * @param error    The authentication error that occurred
     */
    public static void handleAuthError(ViaRiderActivity activity, AuthError error) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(activity);

        // A logout runs only when credentials are stored. Without them the error is ignored and
        // nothing is tracked.
        if (credentialsRepository.getCredentials().isPresent()) {
            // Stored credentials were rejected - trigger logout
            RiderAnalytics.trackEvent(new LogoutSuccessEvent(error.getApiPath()));
            SessionLogoutUtils.logout(activity);
        }
    }
}

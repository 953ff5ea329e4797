/*
 * Event for the login screen being shown, tagged with the screen that led there through the
 * LoginSource enum.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class LoginScreenImpressionEvent extends RiderAnalyticsEvent {

    public LoginScreenImpressionEvent(LoginSource source) {
        getParameters().put("source", source.value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "login_screen_impression";
    }

    /**
     * Each constant carries the string written to the source parameter; for example, WelcomeScreen
     * sends welcome_screen and Unavailable sends N/A.
     */
    public enum LoginSource {
        Unavailable("N/A"),
        SignUpInfo("sign_up_info"),
        WelcomeScreen("welcome_screen"),
        ForgotPassword("signup_forgot_password_click");

        private final String value;

        LoginSource(String value) {
            this.value = value;
        }
    }
}

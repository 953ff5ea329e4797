/*
 * Parameterless event for a tap on logout, using the type inherited from the base class.
 */
package via.rider.analytics.signup;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class LogoutButtonClickEvent extends RiderAnalyticsEvent {
    @Override
    public String getName() {
        return "logout_button_click";
    }
}

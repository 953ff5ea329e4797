/*
 * Records the welcome screen being shown, with the source parameter taken from the ExitSource
 * label and the type inherited from the base class.
 */
package via.rider.analytics.signup;

import androidx.annotation.NonNull;

import via.rider.access.ExitSource;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class WelcomeScreenImpressionEvent extends RiderAnalyticsEvent {
    @Override
    public String getName() {
        return "welcome_screen_impression";
    }

    public WelcomeScreenImpressionEvent(@NonNull ExitSource source) {
        getParameters().put("source", source.getLabel());
    }
}

/*
 * Turns a RiderAnalyticsEvent into an EventsLogger call, looking up its type string as an
 * MParticle.EventType constant name.
 */
package via.rider.infra.analytics;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

public class RiderAnalytics {

    public static void trackEvent(@NonNull RiderAnalyticsEvent event) {
        MParticle.EventType type = null;

        String analyticsEventType = event.getType();
        if (analyticsEventType != null) {
            // valueOf throws IllegalArgumentException for a string matching no constant name.
            type = MParticle.EventType.valueOf(analyticsEventType);
        }

        EventsLogger.logCustomEvent(event.getName(), type, event.getParameters());
    }
}

/*
 * Base for analytics events: subclasses give a name, may override the default Other type, and fill
 * the map that getParameters returns uncopied.
 */
package via.rider.infra.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;

public abstract class RiderAnalyticsEvent {

    private final HashMap<String, String> mParameters = new HashMap<>();

    public abstract String getName();

    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    public final HashMap<String, String> getParameters() {
        return mParameters;
    }
}

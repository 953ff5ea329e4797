/*
 * Builds an analytics event of type Other named public_transport_route_impression. Its only
 * parameter is the number of route legs, as a decimal string.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportRouteImpressionEvent extends RiderAnalyticsEvent {
    public TransportRouteImpressionEvent(int legsSize) {
        super();
        // The anonymous HashMap is filled in its initializer and then copied into the event's own
        // parameter map.
        getParameters().putAll(new HashMap<String, String>() {{
            put("legs_number", String.valueOf(legsSize));
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "public_transport_route_impression";
    }
}

/*
 * Builds an analytics event of type Other named public_transport_show_route_click. Its only
 * parameter is the clicked title text.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportShowRouteClickEvent extends RiderAnalyticsEvent {
    public TransportShowRouteClickEvent(String titleText) {
        super();
        getParameters().putAll(new HashMap<String, String>() {{
            // A null title is stored as a null value, not left out.
            put("title_text", titleText);
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "public_transport_show_route_click";
    }
}

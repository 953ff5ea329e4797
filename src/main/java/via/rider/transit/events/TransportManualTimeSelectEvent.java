/*
 * Builds the navigation analytics event public_transport_manual_select_time, with the origin
 * station name and the chosen schedule time.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportManualTimeSelectEvent extends RiderAnalyticsEvent {
    public TransportManualTimeSelectEvent(String originStationName, long timestamp) {
        super();
        // The anonymous HashMap subclass fills itself in its initializer and is then copied into
        // the event's parameters.
        getParameters().putAll(new HashMap<String, String>() {{
            put("origin_station_name", originStationName);
            // Dividing by 1000.0 logs seconds with a fraction: 1500 ms becomes "1.5".
            put("schedule_time", String.valueOf(timestamp / 1000.0));
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "public_transport_manual_select_time";
    }
}

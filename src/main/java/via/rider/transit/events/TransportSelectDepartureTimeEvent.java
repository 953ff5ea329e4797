/*
 * Builds a navigation analytics event for picking a departure time. It logs the station, the
 * chosen time, a from/to window and a subtitle.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportSelectDepartureTimeEvent extends RiderAnalyticsEvent {
    public TransportSelectDepartureTimeEvent(String originStationName, long timestamp, long from, long to, String subtitle) {
        super();
        getParameters().putAll(new HashMap<String, String>() {{
            put("origin_station_name", originStationName);
            // Only schedule_time is turned into seconds: 90000 ms gives "90.0". The from and to
            // values are logged as raw longs, in whatever unit the caller passes.
            put("schedule_time", String.valueOf(timestamp / 1000.0));
            put("from_ts", String.valueOf(from));
            put("to_ts", String.valueOf(to));
            put("departure_time_subtitle", subtitle);
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "public_transport_select_deprture_time";
    }
}

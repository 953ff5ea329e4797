/*
 * Builds a transaction-type analytics event for a changed public transport schedule. It logs the
 * station, the old and new times, the error state and the message.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportUpdateScheduleEvent extends RiderAnalyticsEvent {
    public TransportUpdateScheduleEvent(String stationName, long oldTime, long newTime, boolean success, String errorMsg) {
        super();
        getParameters().putAll(new HashMap<String, String>() {{
            put("origin_station_name", stationName);
            // Both times are logged as raw longs, with no division by 1000, unlike schedule_time
            // in the other transit events.
            put("old_scheduale_time", String.valueOf(oldTime));
            put("new_scheduale_time", String.valueOf(newTime));
            // success true maps to server_error "No", and false maps to "Yes".
            put("server_error", success?"No" : "Yes");
            put("error_msg", errorMsg);
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "public_transport_update_scheduale";
    }
}

/*
 * Builds an analytics event about a shown timetable. It logs where the data came from, how many
 * departures it lists and how many offer a select button. It also logs the station, the time and
 * the error state. The two counts come from private helpers over the timetable's items.
 */
package via.rider.transit.events;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;

import via.rider.frontend.ride.model.InfoCard;
import via.rider.frontend.response.TimetableResponse;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportTimetableImpressionEvent extends RiderAnalyticsEvent {
    public TransportTimetableImpressionEvent(TimetableResponse timetable, String stationName,
                                             long time, boolean success, String errorMsg) {
        super();
        getParameters().putAll(new HashMap<String, String>() {{
            // With a null timetable, the source and both counts are left out, and only the
            // station, time and error fields are logged.
            if (timetable != null) {
                put("source", timetable.getSourceApi());
                // Calls the event's own methods from inside the anonymous HashMap's initializer.
                // This works because that class holds a reference to the event being built, and
                // super() has already run.
                put("total_departure_times", String.valueOf(countTotalDepartureTimes(timetable)));
                put("optional_departure_times", String.valueOf(countOptionalDepartureTimes(timetable)));
            }
            put("origin_station_name", stationName);
            // Milliseconds divided by 1000.0: 2500 becomes "2.5".
            put("schedule_time", String.valueOf(time / 1000.0));
            // Inverts success, so a successful call logs server_error "No" and a failed one logs
            // "Yes".
            put("server_error", success?"No" : "Yes");
            put("error_msg", errorMsg);
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    /**
     * Counts items whose isShowSelectButton is true. With 5 items of which 2 are selectable, this
     * gives 2 while the total gives 5.
     */
    private int countOptionalDepartureTimes(TimetableResponse timetable) {
        ArrayList<InfoCard> list = timetable.getItems();
        int count = 0;
        for(int i = 0; i < list.size(); i++) {
            if (list.get(i).isShowSelectButton()) {
                count++;
            }
        }
        return count;
    }

    private int countTotalDepartureTimes(TimetableResponse timetable) {
        return timetable.getItems().size();
    }

    @Override
    public String getName() {
        return "public_transport_timetable_impression";
    }
}

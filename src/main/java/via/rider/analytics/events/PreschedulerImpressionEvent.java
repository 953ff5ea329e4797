/*
 * Records a navigation analytics event when the prescheduler is shown. It carries where the user
 * came from and the device's Android ID. When a timetable was browsed, it also carries how the
 * timetable was used and the chosen time range. The nested TimetableSelection holds those three
 * timetable values and turns a boolean into the usage label; the constructor copies them into the
 * parameters.
 */
package via.rider.analytics.events;

import android.content.Context;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;
import via.rider.util.DeviceInfoProvider;

public class PreschedulerImpressionEvent extends RiderAnalyticsEvent{
    private static final String FROM_TS = "from_ts";
    private static final String TO_TS = "to_ts";
    private static final String USAGE = "timetable_usage";

    /**
     *
     * @param origin - from where the transition to the prescheduler was done
     * @param timetableSelection - in case user browsed timetable will contain
     *                           it's selected values
     */
    public PreschedulerImpressionEvent(
            Context context,
            String origin,
            TimetableSelection timetableSelection){
        // The values are first gathered in an anonymous HashMap subclass built with double-brace
        // initialization, then copied into the parameters with putAll.
        getParameters().putAll(
                new HashMap<String,String>() {{
                    put("origin",origin);
                    put("device_id", DeviceInfoProvider.getAndroidId(context));
                    // With a null selection only origin and device_id are set; the three timetable
                    // keys are absent rather than empty.
                    if (timetableSelection != null){
                        put(USAGE,timetableSelection.getUsage());
                        // Both timestamps are stored as decimal strings of the long values passed
                        // in, with no formatting or unit conversion.
                        put(FROM_TS,String.valueOf(timetableSelection.getFromTs()));
                        put(TO_TS,String.valueOf(timetableSelection.getToTs()));
                    }
                }}
        );
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "prescheduler_impression";
    }

    /**
     * Timetable usage and selected time range.
     */
    public static class TimetableSelection{
        private final String usage;
        private final long fromTs;
        private final long toTs;

        public TimetableSelection(
                boolean isFromDeparturesOption,
                long fromTs,
                long toTs){
            // Passing true gives "departure_option" and passing false gives "manual", so usage is
            // never null.
            this.usage = isFromDeparturesOption ? "departure_option" : "manual";
            this.fromTs = fromTs;
            this.toTs = toTs;
        }

        public long getFromTs() {
            return fromTs;
        }

        public String getUsage() {
            return usage;
        }

        public long getToTs() {
            return toTs;
        }
    }
}

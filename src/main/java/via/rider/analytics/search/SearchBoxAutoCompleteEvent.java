/*
 * Reports a transaction-type analytics event for a search-box autocomplete result, with its
 * source, keystroke count, Google API type and place ID.
 */
package via.rider.analytics.search;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SearchBoxAutoCompleteEvent  extends RiderAnalyticsEvent {
    public SearchBoxAutoCompleteEvent(String source, int keystrokesAmount, String googleApiType, String placeId) {
        getParameters().put("source", source);
        // The keystroke count is sent as a decimal string, so 7 becomes "7". The other three
        // values are stored as passed.
        getParameters().put("keystrokes_amount", String.valueOf(keystrokesAmount));
        getParameters().put("google_api_type", googleApiType);
        getParameters().put("place_id", placeId);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "search_box_auto_complete_count";
    }
}

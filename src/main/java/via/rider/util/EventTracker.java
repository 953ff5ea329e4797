/*
 * Sends the address-search response event to analytics, tagged with the stop type.
 */
package via.rider.util;

import com.mparticle.MParticle;

import java.util.Locale;

import via.rider.infra.analytics.EventsLogger;
import via.rider.model.StopType;

/**
 * Analytics events of the address search.
 */
public class EventTracker {

    /**
     * Created eagerly, so every caller shares one instance.
     */
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void onAddressSearchResponse(StopType stopType) {
        // The name is lower-cased with a fixed locale, so it does not depend on the device
        // language. A null stop type sends null.
        EventsLogger.logCustomProperty("address_search_response", "stop_type",
                stopType != null ? stopType.name().toLowerCase(Locale.US) : null, MParticle.EventType.Search);
    }
}

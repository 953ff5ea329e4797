/*
 * Stores the rider's last chosen travel reason as a single string in its own preferences file, and
 * getLastTravelReason reads it back.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the travel reason the rider chose last.
 */
public class TravelReasonRepository extends BaseRepository {

    private static final String TRAVEL_REASON_PREFS = "via.rider.repository.TRAVEL_REASON_PREFS";
    private static final String LAST_TRAVEL_REASON = "via.rider.repository.LAST_TRAVEL_REASON";

    public TravelReasonRepository(Context context) {
        super(context, TRAVEL_REASON_PREFS);
    }

    /**
     * Null when none was saved.
     */
    public String getLastTravelReason() {
        return getString(LAST_TRAVEL_REASON, null);
    }

    public void save(String travelReason) {
        // Overwrites the previous reason, so only the most recent one is kept under this key.
        setString(LAST_TRAVEL_REASON, travelReason);
    }
}

package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the last ride the rating screen was handled for and a ride still waiting for its
 * rating.
 */
public class LastFeedbackRepository extends BaseRepository {

    private static final String LAST_FEEDBACK_PREFS = "via.rider.repository.LAST_FEEDBACK_PREFS";
    private static final String LAST_RIDE_ID = "via.rider.repository.LAST_FEEDBACK_RIDE_ID";
    private static final String PENDING_FEEDBACK_RIDE_ID = "via.rider.repository.PENDING_FEEDBACK_RIDE_ID";

    public LastFeedbackRepository(Context context) {
        super(context, LAST_FEEDBACK_PREFS);
    }

    /**
     * 0 when none was saved, so the result is never null.
     */
    public Long getLastRideId() {
        return getLong(LAST_RIDE_ID, 0L);
    }

    public void setLastRideId(Long rideId) {
        // Null is stored as 0, the same as nothing saved, so getLastRideId then returns 0.
        setLong(LAST_RIDE_ID, rideId != null ? rideId : 0L);
    }

    /**
     * Null when no ride is waiting for its rating.
     */
    public Long getPendingFeedbackRideId() {
        long rideId = getLong(PENDING_FEEDBACK_RIDE_ID, 0L);
        // 0 stands for "none", so a ride id of 0 can never be pending.
        return rideId == 0L ? null : rideId;
    }

    public void clearPendingFeedbackRideId() {
        // Writes 0 instead of removing the key; getPendingFeedbackRideId then returns null.
        setLong(PENDING_FEEDBACK_RIDE_ID, 0L);
    }
}

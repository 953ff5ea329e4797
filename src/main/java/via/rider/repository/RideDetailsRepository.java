/*
 * Keeps two separate values in its own store: the last RideStatusInfo object, and a last known
 * ride id held as a long.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.infra.repository.BaseRepository;

/**
 * Persists the ride details and the last known ride id.
 */
public class RideDetailsRepository extends BaseRepository {

    private static final String LAST_KNOWN_RIDE_ID = "via.rider.repository.LAST_KNOWN_RIDE_ID";

    private static final String RIDE_DETAILS = "via.rider.repository.RIDE_DETAILS";

    private static final String RIDE_DETAILS_PREFS =
            "via.rider.repository.RIDE_DETAILS_PREFS";

    public RideDetailsRepository(Context context) {
        super(context, RIDE_DETAILS_PREFS);
    }

    public Long getLastKnownRideId() {
        // Long.MIN_VALUE serves as the "never set" marker and is mapped to null. For example,
        // nothing stored gives null and a stored 17 gives 17, but an id of exactly Long.MIN_VALUE
        // saved through setLastKnownRideId also reads back as null.
        long lastKnownRideId = getLong(LAST_KNOWN_RIDE_ID, Long.MIN_VALUE);

        return Long.MIN_VALUE == lastKnownRideId ? null : lastKnownRideId;
    }

    public RideStatusInfo getRideDetails() {
        return getObject(RIDE_DETAILS, RideStatusInfo.class);
    }

    public void save(RideStatusInfo rideStatus) {
        saveObject(RIDE_DETAILS, rideStatus);
    }

    public void setLastKnownRideId(long rideId) {
        setLong(LAST_KNOWN_RIDE_ID, rideId);
    }
}

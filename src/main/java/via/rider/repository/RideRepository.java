package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

public class RideRepository extends BaseRepository {

    /**
     * These keys should belong to this ride only.
     * There should be no use of those keys out of this class, they should be accessed only via
     * appropriate getters/setters
     */
    private static final String RIDE_PREFS = "via.rider.repository.RIDE_PREFS";
    private static final String RIDE_ID = "via.rider.repository.RIDE_ID";

    public RideRepository(Context context) {
        super(context, RIDE_PREFS);
    }

    /**
     * Zero is the stored default and is treated as "no id", so a ride id of 0 cannot be told apart
     * from none.
     */
    private Optional<Long> getIdByKey(String key) {
        long value = getLong(key, 0);
        return value == 0 ? Optional.empty() : Optional.of(value);
    }

    /**
     * Clears the whole preferences file, not just RIDE_ID, and only when the stored id matches; a
     * null rideId throws on unboxing.
     */
    public void dropIfExist(Long rideId) {
        if (getLong(RIDE_ID, 0) == rideId) {
            drop();
        }
    }

    public Optional<Long> getRideId() {
        return getIdByKey(RIDE_ID);
    }

    public void save(long rideId) {
        setLong(RIDE_ID, rideId);
    }

}

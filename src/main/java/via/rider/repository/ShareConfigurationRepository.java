/*
 * Caches the server's sharing options response along with the time it was saved. save writes both,
 * getSharingResponse reads the object back, and isDataValid combines them into a one-day freshness
 * check.
 */
package via.rider.repository;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the last share configuration from the server; it counts as valid for a day after it was
 * saved.
 */
public class ShareConfigurationRepository extends BaseRepository {

    private static final String SHARE_CONFIGURATION_PREFS = "via.rider.repository.SHARE_CONFIGURATION_PREFS";
    private static final String SHARING_RESPONSE = "via.rider.repository.SHARING_RESPONSE";
    private static final String SAVED_AT = "via.rider.repository.SHARING_RESPONSE_SAVED_AT";
    private static final long VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public ShareConfigurationRepository(Context context) {
        super(context, SHARE_CONFIGURATION_PREFS);
    }

    /**
     * Null when none is saved.
     */
    public SharingOptionsResponse getSharingResponse() {
        return getObject(SHARING_RESPONSE, SharingOptionsResponse.class);
    }

    public boolean isDataValid() {
        // Valid only if a response exists and less than a day has passed since it was saved. Saved
        // at 10:00, it is still valid at 09:59 the next day, but not at 10:00. When no time is
        // saved, the default 0 makes the gap huge, so the data counts as invalid.
        return getSharingResponse() != null
                && System.currentTimeMillis() - getLong(SAVED_AT, 0L) < VALIDITY_MILLIS;
    }

    public void save(SharingOptionsResponse response) {
        saveObject(SHARING_RESPONSE, response);
        setLong(SAVED_AT, System.currentTimeMillis());
    }
}

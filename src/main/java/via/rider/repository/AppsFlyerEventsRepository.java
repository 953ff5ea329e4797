/*
 * Keeps a single flag in its own preferences file telling whether the ride-accepted attribution
 * event has been reported.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers whether the ride-accepted attribution event was already reported.
 */
public class AppsFlyerEventsRepository extends BaseRepository {

    private static final String APPS_FLYER_EVENTS_PREFS = "via.rider.repository.APPS_FLYER_EVENTS_PREFS";
    private static final String ACCEPTED = "via.rider.repository.APPS_FLYER_ACCEPTED";

    public AppsFlyerEventsRepository(Context context) {
        super(context, APPS_FLYER_EVENTS_PREFS);
    }

    public boolean isAccepted() {
        // False until setAccepted(true) has been stored.
        return getBoolean(ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        setBoolean(ACCEPTED, accepted);
    }
}

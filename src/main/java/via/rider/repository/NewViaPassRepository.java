package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file for the new ride pass flow; callers only create and drop it.
 */
public class NewViaPassRepository extends BaseRepository {

    private static final String NEW_VIA_PASS_PREFS = "via.rider.repository.NEW_VIA_PASS_PREFS";

    public NewViaPassRepository(Context context) {
        super(context, NEW_VIA_PASS_PREFS);
    }
}

package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file for the new ride pass flow: whether a ride pass can be had (bought or already
 * held) by the rider.
 */
public class NewViaPassRepository extends BaseRepository {

    private static final String NEW_VIA_PASS_PREFS = "via.rider.repository.NEW_VIA_PASS_PREFS";
    private static final String VIA_PASS_AVAILABLE = "via.rider.repository.VIA_PASS_AVAILABLE";

    public NewViaPassRepository(Context context) {
        super(context, NEW_VIA_PASS_PREFS);
    }

    public void setViaPassAvailable(boolean available) {
        // Each call replaces the earlier value in this preferences file.
        setBoolean(VIA_PASS_AVAILABLE, available);
    }
}

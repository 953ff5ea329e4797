/*
 * Stores one boolean, in its own preferences file, telling whether the rider opted out of tip
 * requests.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers whether the rider opted out of being asked for a tip.
 */
public class TippingOptOutRepository extends BaseRepository {

    private static final String TIPPING_OPT_OUT_PREFS = "via.rider.repository.TIPPING_OPT_OUT_PREFS";
    private static final String TIPPING_OPT_OUT = "via.rider.repository.TIPPING_OPT_OUT";

    public TippingOptOutRepository(Context context) {
        super(context, TIPPING_OPT_OUT_PREFS);
    }

    public boolean isTippingOptedOut() {
        // Reads false until setTippingOptOut(true) stores true, so riders count as not opted out
        // by default.
        return getBoolean(TIPPING_OPT_OUT, false);
    }

    public void setTippingOptOut(boolean optOut) {
        setBoolean(TIPPING_OPT_OUT, optOut);
    }
}

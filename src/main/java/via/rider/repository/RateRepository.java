package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers whether the rider already chose a rating, so the rating prompt is not requested
 * again.
 */
public class RateRepository extends BaseRepository {

    private static final String RATE_PREFS = "via.rider.repository.RATE_PREFS";
    private static final String SELECTED = "via.rider.repository.RATE_SELECTED";

    public RateRepository(Context context) {
        super(context, RATE_PREFS);
    }

    public boolean isSelected() {
        // False until true is stored; this class only reads the flag.
        return getBoolean(SELECTED, false);
    }
}

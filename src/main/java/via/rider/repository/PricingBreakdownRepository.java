package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the passenger count of the proposal whose pricing is shown.
 */
public class PricingBreakdownRepository extends BaseRepository {

    private static final String PRICING_BREAKDOWN_PREFS = "via.rider.repository.PRICING_BREAKDOWN_PREFS";
    private static final String PASSENGERS_COUNT = "via.rider.repository.PRICING_PASSENGERS_COUNT";

    public PricingBreakdownRepository(Context context) {
        super(context, PRICING_BREAKDOWN_PREFS);
    }

    /**
     * A null count is ignored.
     */
    public void savePassengersCount(Integer passengersCount) {
        // Skipping null keeps the last saved count, because an int preference cannot hold null.
        if (passengersCount != null) {
            setInt(PASSENGERS_COUNT, passengersCount);
        }
    }
}

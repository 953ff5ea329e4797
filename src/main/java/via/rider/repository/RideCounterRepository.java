package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Counts finished rides and remembers the last known ride credit balance and whether the
 * "balance goes to zero" message was shown.
 */
public class RideCounterRepository extends BaseRepository {

    private static final String RIDE_COUNTER_PREFS = "via.rider.repository.RIDE_COUNTER_PREFS";
    private static final String FINISHED_RIDES_COUNT = "via.rider.repository.FINISHED_RIDES_COUNT";
    private static final String LAST_BALANCE_VALUE = "via.rider.repository.LAST_BALANCE_VALUE";
    private static final String BALANCE_GOES_TO_ZERO_SHOWN = "via.rider.repository.BALANCE_GOES_TO_ZERO_SHOWN";

    public RideCounterRepository(Context context) {
        super(context, RIDE_COUNTER_PREFS);
    }

    public int getFinishedRidesCount() {
        // 0 on a fresh install.
        return getInt(FINISHED_RIDES_COUNT, 0);
    }

    public double getLastBalanceValue() {
        // Never saved, saved as 0 and saved as null all read as 0 and cannot be told apart.
        return getDouble(LAST_BALANCE_VALUE, 0);
    }

    /**
     * A null balance is stored as 0.
     */
    public void setLastBalanceValue(Double balance) {
        setDouble(LAST_BALANCE_VALUE, balance != null ? balance : 0);
    }

    public boolean isBalanceGoesToZeroShown() {
        return getBoolean(BALANCE_GOES_TO_ZERO_SHOWN, false);
    }

    public void setBalanceGoesToZeroShown(boolean shown) {
        // Stays set until it is stored as false.
        setBoolean(BALANCE_GOES_TO_ZERO_SHOWN, shown);
    }
}

package via.rider.bus;

import androidx.annotation.Nullable;

/**
 * Process-wide cost of the current ride (in cents) as the last heartbeat reported it; null when
 * no ride cost is known.
 */
public final class RideCostHolder {

    @Nullable
    private static Integer rideCost;

    private RideCostHolder() {
    }

    /**
     * Overwrites any earlier value; null clears it back to unknown.
     */
    public static void setRideCost(@Nullable Integer cost) {
        rideCost = cost;
    }
}

package via.rider.eventbus.event;

/**
 * Carries a passenger count before and after a change. Subscribers read the two values under
 * several names: the "old"/"previous"/"before" getters return the first, the "new"/"after" ones
 * the second.
 */
public class SizedEvent {

    private final int oldCount;
    private final int newCount;

    /**
     * The first argument is the count before the change and the second the count after; every
     * getter below reads one of these two.
     */
    public SizedEvent(int oldCount, int newCount) {
        this.oldCount = oldCount;
        this.newCount = newCount;
    }

    public int getOldCount() {
        return oldCount;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getPreviousPassengersCount() {
        return oldCount;
    }

    public int getNewPassengersCount() {
        return newCount;
    }

    public int getPassengerCountBefore() {
        return oldCount;
    }

    public int getPassengerCountAfter() {
        return newCount;
    }

    /**
     * The count to fall back to when the change cannot go through: the one before the change.
     */
    public int getCount() {
        return oldCount;
    }

    /**
     * getPassengerCount and getPassengerSelection return the new count, unlike getCount, which
     * returns the old one.
     */
    public int getPassengerCount() {
        return newCount;
    }

    public int getPassengerSelection() {
        return newCount;
    }
}

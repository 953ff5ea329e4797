package via.rider.eventbus.event;

/**
 * Carries the passenger count before and after a change of a booked ride.
 */
public class PassengerCountUpdateEvent extends SizedEvent {

    private final int previousCount;
    private final int newCount;

    public PassengerCountUpdateEvent(int previousCount, int newCount) {
        // Passes the same counts to SizedEvent, so subscribers reading its getters see the same
        // values.
        super(previousCount, newCount);
        this.previousCount = previousCount;
        this.newCount = newCount;
    }

    public int getPreviousCount() {
        return previousCount;
    }

    public int getNewCount() {
        return newCount;
    }
}

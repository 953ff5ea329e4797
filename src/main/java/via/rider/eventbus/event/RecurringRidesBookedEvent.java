package via.rider.eventbus.event;

/**
 * Carries how many rides of a recurring series were booked.
 */
public class RecurringRidesBookedEvent {

    private final Integer ridesNumber;

    /**
     * Boxed, so the count may be null; unboxing it then throws.
     */
    public RecurringRidesBookedEvent(Integer ridesNumber) {
        this.ridesNumber = ridesNumber;
    }

    public Integer getRidesNumber() {
        return ridesNumber;
    }
}

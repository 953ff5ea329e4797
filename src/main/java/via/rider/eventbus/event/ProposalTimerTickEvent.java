package via.rider.eventbus.event;

/**
 * Carries the time left on the proposal timer, in milliseconds.
 */
public class ProposalTimerTickEvent {

    private final long millisUntilFinished;

    /**
     * Holds only the remaining time; the total comes from ProposalTimerStartedEvent.
     */
    public ProposalTimerTickEvent(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }
}

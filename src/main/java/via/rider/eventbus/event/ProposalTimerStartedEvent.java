package via.rider.eventbus.event;

/**
 * Carries the proposal timer's total and already elapsed time, in milliseconds.
 */
public class ProposalTimerStartedEvent {

    private final long totalMillis;
    private final long elapsedMillis;

    /**
     * Time left is total minus elapsed: a total of 60000 with 15000 elapsed leaves 45000 ms.
     */
    public ProposalTimerStartedEvent(long totalMillis, long elapsedMillis) {
        this.totalMillis = totalMillis;
        this.elapsedMillis = elapsedMillis;
    }

    public long getTotalMillis() {
        return totalMillis;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }
}

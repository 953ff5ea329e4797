package via.rider.eventbus.event;

/**
 * Posted when the proposal spinner animation ended; carries no data.
 */
public class SpinnerAnimationEndEvent {
}

package via.rider.eventbus.event;

/**
 * Posted when the boarding pass button is tapped; carries no data.
 */
public class BoardingPassClickedEvent {
}

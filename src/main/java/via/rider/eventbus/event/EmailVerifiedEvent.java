package via.rider.eventbus.event;

/**
 * Posted when the rider's e-mail turned out verified; carries no data.
 */
public class EmailVerifiedEvent {
}

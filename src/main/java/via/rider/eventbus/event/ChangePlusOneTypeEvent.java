package via.rider.eventbus.event;

/**
 * Posted when the plus-one passenger types changed; carries no data.
 */
public class ChangePlusOneTypeEvent {
}

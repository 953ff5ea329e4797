package via.rider.eventbus.event;

/**
 * Asks the map screen to open the ride pass purchase; carries no data.
 */
public class BuyViaPassEvent {
}

package via.rider.eventbus.event;

/**
 * Held sticky while a driver search is in progress; carries no data.
 */
public class StartSearchEvent {
}

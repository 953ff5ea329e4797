package via.rider.eventbus.event;

/**
 * Asks the map screen to hide the drop-off suggestions; carries no data.
 */
public class HideDropoffSuggestionsEvent {
}

package via.rider.eventbus.event;

/**
 * Posted when the drop-off marker is tapped; carries no data.
 */
public class DropoffMarkerEvent {
}

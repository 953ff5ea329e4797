package via.rider.eventbus.event;

/**
 * Asks for the prebooking scheduler to expand; carries no data.
 */
public class ExpandSchedulerEvent {
}

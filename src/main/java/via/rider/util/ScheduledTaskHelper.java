package via.rider.util;

/**
 * Held by the map screen for its scheduled tasks.
 */
public class ScheduledTaskHelper {
}

package via.rider.util;

/**
 * Held by the map screen as a guard against a second tap on the same action.
 */
public class DoubleClickGuard {
}

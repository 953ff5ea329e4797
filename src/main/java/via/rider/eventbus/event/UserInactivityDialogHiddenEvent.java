package via.rider.eventbus.event;

/**
 * Posted when the user-inactivity dialog was hidden; carries no data.
 */
public class UserInactivityDialogHiddenEvent {
}

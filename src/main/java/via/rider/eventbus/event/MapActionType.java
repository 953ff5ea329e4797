/*
 * Lists the three kinds of map action an event can report.
 */
package via.rider.eventbus.event;

public enum MapActionType {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}

package via.rider.eventbus.event;

/**
 * Posted once every camera-move listener has run; carries no data.
 */
public class AllCameraMoveListenersCalledEvent {
}

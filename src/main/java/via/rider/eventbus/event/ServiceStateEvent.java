/*
 * Reports a service state change tagged as one of two ServiceEventType values, GET_SERVICE_BOUND
 * or SERVICE_AREA_LOADED.
 */
package via.rider.eventbus.event;

public class ServiceStateEvent {

    private ServiceEventType state;

    public ServiceStateEvent(ServiceEventType state) {
        this.state = state;
    }

    public ServiceEventType getState() {
        return state;
    }

    public enum ServiceEventType {
        GET_SERVICE_BOUND, SERVICE_AREA_LOADED
    }
}

/*
 * Event type declaring one accessor typed as RouteModel.
 */
package via.rider.eventbus.event;

import via.rider.components.route.RouteModel;

public class RouteEvent {

    public RouteModel getRoute() {
        throw null;
    }
}

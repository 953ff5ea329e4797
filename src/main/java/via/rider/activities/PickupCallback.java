/*
 * Once auth credentials are available, sends a ManualSelectionRequest for the pickup side of the
 * given service polygon. The response goes to WhitelistResponseListener, which reads this
 * callback's activity and polygon, and errors go to the activity's BookFlowErrorListener.
 */
package via.rider.activities;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.request.ManualSelectionRequest;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Responsible for sending ManualSelectionWhitelistsRequest
 */
class PickupCallback implements ActionCallback<Credentials2> {

    /**
     * Package-visible so that WhitelistResponseListener can update this activity and store the
     * polygon as the pickup zone.
     */
    final MapActivity activity;
    final ServicePolygon polygon;

    PickupCallback(MapActivity activity, ServicePolygon polygon) {
        this.activity = activity;
        this.polygon = polygon;
    }

    @Override
    public void call(Credentials2 credentials) {
        new ManualSelectionRequest(credentials, polygon.getId(),
                activity.getRequestCityId(), activity.getRequestHeaders(),
                LocationType.PICKUP, new WhitelistResponseListener(this),
                activity. new BookFlowErrorListener()).send();
    }
}

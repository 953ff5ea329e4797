/*
 * Handles the pickup manual-selection response for a request started by PickupCallback. When the
 * service is active, it stores the polygon as the pickup zone, records pickup as the last selected
 * type, saves the returned locations as nearbyVehicles and shows manual selection. Otherwise it
 * shows the service-inactive dialog with the server's header and body.
 */
package via.rider.activities;

import via.rider.frontend.geo.LocationType;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.listeners.ResponseListener;

class WhitelistResponseListener implements ResponseListener<ManualSelectionWhitelistsResponse> {
    private final PickupCallback pickupCallback;

    WhitelistResponseListener(PickupCallback callback) {
        this.pickupCallback = callback;
    }

    @Override
    public void onResponse(ManualSelectionWhitelistsResponse response) {
        MapActivity.LOGGER.debug("onSetPickUp ManualSelectionWhitelistsRequest: " + response.getLocations().toString());
        if (response.isServiceActive()) {
            // The activity state is set before showManualSelection runs, and that call is given
            // the same locations list.
            pickupCallback.activity.pickUpPolygonZone = pickupCallback.polygon;
            pickupCallback.activity.lastSelectedType = LocationType.PICKUP;
            pickupCallback.activity.nearbyVehicles = response.getLocations();
            pickupCallback.activity.showManualSelection(LocationType.PICKUP, pickupCallback.activity.nearbyVehicles);
        } else {
            pickupCallback.activity.showServiceInactiveDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
        }
    }
}

/*
 * Handles a failed book-flow request. It runs the shared BookFlowErrorListener handling first,
 * then disables the pickup and dropoff views, hides progress and resolves the address for the
 * stored location.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.frontend.error.APIError;

/**
 * Restores the views and resolves the address of the given location after a failed request
 */
class PickupErrorCallback extends MapActivity.BookFlowErrorListener {

    private final MapActivity activity;
    private final LatLng location;

    PickupErrorCallback(MapActivity activity, LatLng location) {
        // BookFlowErrorListener is an inner class of MapActivity, so its constructor must be bound
        // to an enclosing activity instance.
        activity.super();
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onErrorResponse(APIError error) {
        super.onErrorResponse(error);
        MapActivity.LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 3");
        activity.disableViewsWhilePickupDropoff();
        activity.hideProgressLayout2();
        activity.setAddressByLocation2(location, null);
    }
}

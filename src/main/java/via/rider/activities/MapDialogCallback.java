/*
 * Handles an announcement dialog on the map. Either answer resets the pickup and drop-off state,
 * then hides the overlay unless a ride is active.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;

class MapDialogCallback implements AnnouncementDialog2.AnnouncementCallback {
    final MapActivity activity;
    MapDialogCallback(MapActivity activity) { this.activity = activity; }

    @Override
    public void onAccept() {
        activity.resetPickupDropoffState();
        activity.hideOverlayUnlessRideActive();
    }

    @Override
    public void onDecline() {
        activity.resetPickupDropoffState();
        activity.hideOverlayUnlessRideActive();
    }
}

/*
 * Reacts to a resolved address for a prescheduled ride by building a booking request through the
 * map activity, storing it in the activity's driverInfo and sending it. When the rider
 * configuration asks for a travel reason, the send waits until the rider picks one in a popup.
 * Closing the popup sends nothing and restores the map views.
 */
package via.rider.activities;

import com.mparticle.MParticle;

import java.util.Collections;

import via.rider.dialog.TripTypeListDialog;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.ride.model.TravelReason;
import via.rider.infra.analytics.EventsLogger;
import via.rider.model.AddressSet;
import via.rider.listeners.AddressResultCallback;

class AddressValidationListener implements AddressResultCallback {
    final MapActivity activity;
    final Credentials2 request;
    AddressValidationListener(MapActivity activity, Credentials2 request) {
        this.activity = activity;
        this.request  = request;
    }

    @Override
    public void onAddressResolved(AddressSet address) {
        MapActivity.LOGGER.debug("requestPrescheduledRideValidation, onAddress: send proposal request");
        // Once acceptingProposal is set, a late address is dropped before any state changes, so it
        // cannot start a second booking.
        if (activity.acceptingProposal) {
            MapActivity.LOGGER.debug("address was returned after proposal was canceled, ignoring it");
            return;
        }
        activity.onNoLocationSelected("requestPrescheduledRideValidation");
        if (activity.riderConfiguration.isShowTravelReasonPopup()) {
            EventsLogger.logCustomEvent("travel_reason_impression", MParticle.EventType.Other);
            activity.showTravelReasonPopup(new TripTypeListDialog.TripTypeListener() {
                @Override
                public void onReasonPicked(TravelReason reason) {
                    EventsLogger.logCustomProperty("travel_reason_click", MParticle.EventType.Transaction,
                            Collections.singletonMap("travel_reason_click", reason.getTravelReasonType()));
                    // The chosen reason type is saved, then passed with the reason into the
                    // booking request along with the currently selected timeslot method.
                    activity.travelReasonRepository.save(reason.getTravelReasonType());
                    activity.driverInfo = activity.createBookingRequest(request, address, reason,
                            activity.proposalController.getTimeslotController().getSelectedTimeslotMethod());
                    activity.driverInfo.send();
                }
                @Override
                public void onClose() {
                    // Closing without a pick leaves driverInfo unchanged and re-enables the pickup
                    // and drop-off views so the rider can try again.
                    activity.hideOverlayUnlessRideActive();
                    MapActivity.LOGGER.debug("requestPrescheduledRideValidation, user closed travel reason, returning to drop-off");
                    activity.enableViewsAfterPickupDropoffSet();
                }
            });
        } else {
            // Same booking as the popup path, but with a null travel reason.
            activity.driverInfo = activity.createBookingRequest(request, address, null,
                    activity.proposalController.getTimeslotController().getSelectedTimeslotMethod());
            activity.driverInfo.send();
        }
    }
}

/*
 * Answers a dialog that offers a passenger count change on a booked ride. Both answers log
 * change_pax_result_possible with the previous and new counts and the ride's id and estimated
 * price. Accepting logs accept and applies the change. Declining resets the accepted proposal's
 * count to the previous value and logs no_change.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.eventbus.event.PassengerCountUpdateEvent;
import via.rider.eventbus.event.ZoomRangeEvent;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;

class PassengerCountChangeCallback implements AnnouncementDialog2.AnnouncementCallback {
    final MapActivity activity;
    final ZoomRangeEvent event;
    final PassengerCountChangeEstimateResponse rideInfo;
    PassengerCountChangeCallback(MapActivity activity, ZoomRangeEvent event, PassengerCountChangeEstimateResponse rideInfo) {
        this.activity = activity;
        this.event = event;
        this.rideInfo = rideInfo;
    }
    @Override
    public void onAccept() {
        MapActivity.LOGGER.debug("PassengerCountChangeEstimateRequest, accept");
        activity.logPaxChange("change_pax_result_possible", event.getPreviousPassengersCount(),
                event.getNewPassengersCount(), rideInfo.getRideId(), rideInfo.getEstimatedPrice(), "accept", null, null);
        // Accepting applies the new count after booking through a PassengerCountUpdateEvent built
        // from the previous and new counts.
        activity.onUpdatePassengersCountPostBooking(new PassengerCountUpdateEvent(event.getPreviousPassengersCount(), event.getNewPassengersCount()));
    }
    @Override
    public void onDecline() {
        MapActivity.LOGGER.debug("PassengerCountChangeEstimateRequest, decline");
        // Reverts the controller to the count shown before the change was offered, so the rejected
        // new count is not kept.
        activity.getAcceptedProposalController().setPassengerCount(event.getPreviousPassengersCount());
        // The last two logging arguments are null on both answers.
        activity.logPaxChange("change_pax_result_possible", event.getPreviousPassengersCount(),
                event.getNewPassengersCount(), rideInfo.getRideId(), rideInfo.getEstimatedPrice(), "no_change", null, null);
    }
}

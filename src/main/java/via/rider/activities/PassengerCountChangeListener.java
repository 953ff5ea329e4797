/*
 * Handles both answers of an announcement dialog shown after a passenger-count change. Accepting
 * shows progress and sends a ride-details request with the event's new count; declining sets the
 * controller back to the count in the server response. Either answer logs
 * "change_pax_result_impossible" only when the count went up, for example from 2 to 3, with
 * outcome "cancel" on accept and "no_change" on decline.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.eventbus.event.PanRangeEvent;
import via.rider.frontend.response.UpdatePassengerCountChangeResponse;
import via.rider.util.RideLogger;

/**
 * Listener to AnnouncementCallback events for map dialog
 * which was triggered by PanRangeEvent.
 */
class PassengerCountChangeListener implements AnnouncementDialog2.AnnouncementCallback {

    final MapActivity activity;
    final PanRangeEvent changeEvent;
    final UpdatePassengerCountChangeResponse response;


    PassengerCountChangeListener(MapActivity activity, PanRangeEvent changeEvent,
                                    UpdatePassengerCountChangeResponse response) {
        this.activity = activity;
        this.changeEvent = changeEvent;
        this.response = response;
    }

    @Override
    public void onAccept() {
        MapActivity.LOGGER.debug("PassengerCountChangeUpdateRequest, accept");

        if (changeEvent.getNewCount() > changeEvent.getOldCount()) {
            activity.logPaxChange(
                    "change_pax_result_impossible",
                    changeEvent.getOldCount(),
                    changeEvent.getNewCount(),
                    response.getRideId(),
                    null,
                    "cancel",
                    null,
                    null
            );
        }
        activity.showProgressLayout();
        RideLogger.logUpdatePassengersCountPostBooking();
        // The request carries the new count from the event, not from the response; its result
        // arrives asynchronously through MapActivity.
        activity. sendRideDetailsRequest(true, changeEvent.getNewCount());
    }

    @Override
    public void onDecline() {
        MapActivity.LOGGER.debug("PassengerCountChangeUpdateRequest, decline");

        if (changeEvent.getNewCount() > changeEvent.getOldCount()) {
            activity.logPaxChange(
                    "change_pax_result_impossible",
                    changeEvent.getOldCount(),
                    changeEvent.getNewCount(),
                    response.getRideId(),
                    null,
                    "no_change",
                    null,
                    null
            );
        }
        // Uses the response's count rather than the event's, so the display matches what the
        // server reported.
        activity.getAcceptedProposalController().setPassengerCount(response.getNewCount());
    }
}

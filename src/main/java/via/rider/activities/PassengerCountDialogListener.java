/*
 * Applies the same result whichever dialog button is pressed. A successful response sets the
 * accepted proposal to the response's new count, and a failed one puts back the event's old count:
 * for a change from 2 to 4 that fails, the count returns to 2.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.eventbus.event.PanRangeEvent;
import via.rider.frontend.response.UpdatePassengerCountChangeResponse;

/**
 * Listener to AnnouncementCallback events for map dialog
 * shown for an UpdatePassengerCountChangeResponse.
 */
class PassengerCountDialogListener implements AnnouncementDialog2.AnnouncementCallback {

    final MapActivity activity;
    final UpdatePassengerCountChangeResponse response;
    final PanRangeEvent changeEvent;


    PassengerCountDialogListener(MapActivity activity,
                                 UpdatePassengerCountChangeResponse response,
                                 PanRangeEvent changeEvent) {
        this.activity = activity;
        this.response = response;
        this.changeEvent = changeEvent;
    }

    @Override
    public void onAccept() {
        if (response.isSuccess()) {
            activity.getAcceptedProposalController().setPassengerCount(response.getNewCount());
        } else {
            //- restore old count
            activity.getAcceptedProposalController().setPassengerCount(changeEvent.getOldCount());
        }
    }

    /**
     * Identical to onAccept, so the outcome depends only on response.isSuccess and not on which
     * button was pressed.
     */
    @Override
    public void onDecline() {
        if (response.isSuccess()) {
            activity.getAcceptedProposalController().setPassengerCount(response.getNewCount());
        } else {
            //- restore old count
            activity.getAcceptedProposalController().setPassengerCount(changeEvent.getOldCount());
        }
    }
}

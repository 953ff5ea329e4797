/*
 * Answers an announcement dialog raised by a zoom range event. Accept and decline both set the
 * accepted proposal's passenger count back to the event's previous count, so either choice undoes
 * the change.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.eventbus.event.ZoomRangeEvent;

class DialogCancelCallback implements AnnouncementDialog2.AnnouncementCallback {
    final MapActivity activity;
    final ZoomRangeEvent event;
    DialogCancelCallback(MapActivity activity, ZoomRangeEvent event) {
        this.activity = activity;
        this.event = event;
    }
    @Override public void onAccept() { activity.getAcceptedProposalController().setPassengerCount(event.getPreviousPassengersCount()); }
    @Override public void onDecline() { activity.getAcceptedProposalController().setPassengerCount(event.getPreviousPassengersCount()); }
}

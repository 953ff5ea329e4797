/*
 * Dialog click handler that, whichever button is pressed, sets the accepted proposal's passenger
 * count to the count carried by its ZoomRangeEvent.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.eventbus.event.ZoomRangeEvent;

/**
 * Dialog click listener of MapActivity for a ZoomRangeEvent.
 */
class MapDialogClickListener implements DialogInterface.OnClickListener {

    final MapActivity activity;
    final ZoomRangeEvent event;


    MapDialogClickListener(MapActivity activity, ZoomRangeEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getAcceptedProposalController().setPassengerCount(event.getCount());
    }
}

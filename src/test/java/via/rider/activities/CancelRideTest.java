/*
 * Books a ride for a logged-in rider, opens the map, taps cancel, checks the fee dialog and that
 * the ride is still accepted, then confirms and waits for the backend to record the cancellation.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import via.rider.components.PermissionDialog;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Cancel a booked ride from the map; a driver is on the way, so the fee is shown first. */
@RunWith(RobolectricTestRunner.class)
public class CancelRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void cancellingWithADriverOnTheWayShowsTheFeeThenCancels() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        // Returns only once the accepted-ride view shows its cancel button, so the click below has
        // a visible target.
        MapActivity map = RideFixture.startMap("the accepted ride",
                m -> m.getAcceptedProposalController().getCancelRideButton().isShown());

        map.getAcceptedProposalController().getCancelRideButton().performClick();
        BackendRule.waitFor("the fee question", () -> ShadowDialog.getLatestDialog() instanceof PermissionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A driver is already on the way, so a $2.00 fee applies.",
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The ride must still be ACCEPTED while the dialog is open: asking alone does not cancel.
        assertEquals("ACCEPTED", backend.get().getLatestRideStatus(rider.rider.getId()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Cancelling is asynchronous, so the status is polled until it reads CANCELLED.
        BackendRule.waitFor("the ride to be cancelled",
                () -> "CANCELLED".equals(backend.get().getLatestRideStatus(rider.rider.getId())));
        // Read only after the cancellation, the fourth field of the ride's recorded outcome must
        // be 200.
        assertEquals(200L, backend.get().getLatestRideOutcome(rider.rider.getId())[3]);
    }
}

/*
 * Starts the search-for-driver screen with the extras the map sends after a booking, for a ride
 * booked through RideFixture, and checks how the search ends. Heartbeats close it with RESULT_OK
 * and a heartbeat in the result. A confirmed cancel marks the ride CANCELLED and closes it with
 * RESULT_CANCELED. A cancel sent after the ride was accepted shows the backend's message and keeps
 * the screen open. The last test runs the whole path from the map, feeds the cancelled result back
 * to it and checks that a new booking opens the search again.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;

/** Wait for a driver after booking, or cancel the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchingForDriverTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** The extras MapActivity.openSearchForDriverActivity puts for a fresh booking. */
    private static Intent searchIntent(long proposalId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchingForDriverActivity.class);
        // The id ties the screen to the proposal the fixture just booked; the refusal message
        // later quotes it.
        intent.putExtra("proposalId", proposalId);
        intent.putExtra("rideSupplier", RideSupplier.VIA);
        intent.putExtra("isViaVanWaitingForDriver", false);
        intent.putExtra("isArtificialWait", false);
        intent.putExtra("rideCost", "$4.10");
        intent.putExtra("etaDescription", "Main St");
        intent.putExtra("canCancelRide", true);
        // With true the screen drives heartbeats itself; the refused-cancel test switches it to
        // false and calls rider.heartbeat() directly.
        intent.putExtra("start_sending_heartbeat", true);
        return intent;
    }

    @Test
    public void heartbeatsCloseTheScreenWithTheAssignedDriver() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        SearchingForDriverActivity screen = Robolectric.buildActivity(SearchingForDriverActivity.class,
                searchIntent(rider.lastProposalId)).setup().get();

        BackendRule.waitFor("a driver", () -> {
            // Each poll advances the main looper by 3 s of simulated time so scheduled heartbeat
            // work runs before the finishing check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return screen.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result holds a serializable heartBeat extra for the map.
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("heartBeat"));
        assertEquals("ACCEPTED", backend.get().getLatestRideStatus(rider.rider.getId()));
    }

    @Test
    public void cancellingTheSearchAsksFirstThenCancelsTheRequest() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        SearchingForDriverActivity screen = Robolectric.buildActivity(SearchingForDriverActivity.class,
                searchIntent(rider.lastProposalId)).setup().get();

        screen.findViewById(R.id.closeBtn).performClick();
        // The close button first shows a confirmation dialog, identified here by its title from
        // the string resources.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.cancel_ride_request_dialog_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BackendRule.waitFor("the request to be cancelled",
                () -> "CANCELLED".equals(backend.get().getLatestRideStatus(rider.rider.getId())));
        // The backend status is checked first, then the screen must finish with RESULT_CANCELED.
        BackendRule.waitFor("the search to end", screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRefusedCancelIsShownOnTheOpenSearch() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        // putExtra returns the same Intent, so this overrides the true set by searchIntent.
        Intent intent = searchIntent(rider.lastProposalId).putExtra("start_sending_heartbeat", false);
        SearchingForDriverActivity screen = Robolectric.buildActivity(SearchingForDriverActivity.class, intent).setup().get();
        // A driver takes the ride before the rider's cancel arrives, so the backend refuses it.
        rider.heartbeat();
        // After these two heartbeats the ride is already accepted, as the last assertion confirms,
        // so the cancel below reaches a request the backend no longer holds.
        rider.heartbeat();

        screen.findViewById(R.id.closeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDialogs.await("No such request: " + rider.lastProposalId);
        // The refusal leaves the search open instead of finishing it.
        assertFalse(screen.isFinishing());
        assertEquals("ACCEPTED", backend.get().getLatestRideStatus(rider.rider.getId()));
    }

    @Test
    public void aNewBookingAfterACancelledSearchOpensTheSearchAgain() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = RequestRideTest.proposalsOnTheMap();
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        // peek leaves the start queued and the get below consumes it, so the later peek sees only
        // the start made by the new booking.
        BackendRule.waitFor("the search screen", () -> shadowOf(map).peekNextStartedActivityForResult() != null);
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        SearchingForDriverActivity screen = Robolectric.buildActivity(SearchingForDriverActivity.class, search).setup().get();
        screen.findViewById(R.id.closeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.waitFor("the search to end", screen::isFinishing);
        // Delivers the cancelled search's result to the map under the original intent, as
        // returning from the screen would.
        shadowOf(map).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("CANCELLED", backend.get().getLatestRideStatus(riderId));

        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        // After the cancel the map shows proposals again, and confirming one books a new ride.
        BackendRule.waitFor("the proposal again", () -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the new booking", () -> "SEARCHING_FOR_DRIVER".equals(backend.get().getLatestRideStatus(riderId)));
        BackendRule.waitFor("the search screen again", () -> shadowOf(map).peekNextStartedActivityForResult() != null);
        assertEquals(SearchingForDriverActivity.class.getName(),
                shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

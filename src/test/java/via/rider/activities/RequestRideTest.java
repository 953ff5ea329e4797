package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dc.micro_transit.R;
import via.rider.dialog.PublicTransportDialog;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;

/**
 * On the map: the pickup confirmed at a spot of the service area, the map dragged to
 * the drop-off, proposals asked for both, and the first one booked.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** Sets pickup and drop-off as a rider does on the map and waits for the proposals. */
    public static MapActivity proposalsOnTheMap() {
        MapActivity map = tripOnTheMap(-460, 980); // finger down-left: the centre ~900 m north-east

        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        BackendRule.waitFor("the proposals", () -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
        assertEquals("City Hall", ((TextView) map.findViewById(R.id.tvDropoffLocationAddress)).getText().toString());
        return map;
    }

    /** The pickup at Central Station and the drop-off where dragging the map by (dx, dy) pixels puts it. */
    public static MapActivity tripOnTheMap(int dx, int dy) {
        MapActivity map = RideFixture.startMap("the map", m -> m.findViewById(R.id.pick_up_button).isShown());
        SetPickupDropoffTest.pickupBySearch(map);
        SetPickupDropoffTest.confirmPickupSpot(map);
        SetPickupDropoffTest.drag(map, dx, dy);
        map.findViewById(R.id.drop_off_button).performClick();
        return map;
    }

    @Test
    public void theFirstProposalIsBookedForTheChosenPickupAndDropoff() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = proposalsOnTheMap();

        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the ride to be booked", () -> backend.get().getLatestRideStatus(riderId) != null);
        assertEquals("SEARCHING_FOR_DRIVER", backend.get().getLatestRideStatus(riderId)); // the shared proposal
        assertEquals(SearchingForDriverActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSecondProposalIsBookedOnceChosen() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = proposalsOnTheMap();
        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        tapProposal(proposals, 2); // the private ride (1 is the walk-and-shuttle route)

        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the ride to be booked", () -> backend.get().getLatestRideStatus(riderId) != null);
        assertEquals("ACCEPTED", backend.get().getLatestRideStatus(riderId)); // a private ride has its van at once
        AppDialogs.await("Rides cost $2.50 plus $1.20 per km; each extra passenger pays half."); // the pricing popup, after booking
    }

    @Test
    public void aSecondTapOnTheChosenProposalShowsItsPriceBreakdown() {
        SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = proposalsOnTheMap();
        tapProposal(map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals), 0); // chosen at first
        TextView header = map.findViewById(R.id.tvPricingBreakdownHeader);
        BackendRule.waitFor("the price breakdown", () -> header.isShown() && header.getText().toString().equals("Price details"));
        assertTrue(backend.get().getRequestedPaths().contains("/ops/rider/payment/breakdown"));
    }

    @Test
    public void aPublicTransportProposalShowsItsLineInsteadOfBooking() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        // from one station to the City Library, a walk from another: shared, walk-and-shuttle, the
        // line between the stations, private
        MapActivity map = tripOnTheMap(920, 1837); // finger down-right: the centre ~1.7 km north, ~0.9 km west
        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        BackendRule.waitFor("the proposals", () -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() == 4);
        tapProposal(proposals, 2);

        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the line", () -> ShadowDialog.getLatestDialog() instanceof PublicTransportDialog);
        Dialog line = ShadowDialog.getLatestDialog();
        assertEquals("Line Shuttle", ((TextView) line.findViewById(R.id.tvSelectionLineId)).getText().toString());
        assertEquals("Station Central Station", ((TextView) line.findViewById(R.id.tvSelectionStation)).getText().toString());
        assertNull(backend.get().getLatestRideStatus(riderId));
    }

    /** Brings the proposal at this position into the list and taps its row. */
    public static void tapProposal(RecyclerView proposals, int position) {
        proposals.scrollToPosition(position);
        BackendRule.waitFor("the proposal row", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the list out
            return proposals.findViewHolderForAdapterPosition(position) != null;
        });
        proposals.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llClickableArea).performClick();
    }

    @Test
    public void bookingWithNoPaymentMethodShowsTheBackendsMessage() {
        SignedUpRider.logIn("ada@example.com");
        proposalsOnTheMap().findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        AppDialogs.await("Please add a payment method first");
    }
}

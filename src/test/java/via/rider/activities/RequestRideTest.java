package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;

/**
 * Jobs 13-15 on the map: the pickup confirmed at a spot of the service area, the map dragged to
 * the drop-off, proposals asked for both, and the first one booked.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** Sets pickup and drop-off as a rider does on the map and waits for the proposals. */
    static MapActivity proposalsOnTheMap() {
        MapActivity map = RideFixture.startMap("the map", m -> m.findViewById(R.id.pick_up_button).isShown());
        SetPickupDropoffTest.pickupBySearch(map);
        map.findViewById(R.id.pick_up_button).performClick();
        BackendRule.waitFor("the pickup spots", () -> ShadowDialog.getLatestDialog() instanceof ManualSelectionDialog);
        ViewGroup spots = ShadowDialog.getLatestDialog().findViewById(R.id.lstScrollContainer);
        spots.getChildAt(0).performClick();
        BackendRule.waitFor("the drop-off step", () -> map.findViewById(R.id.drop_off_button).isShown());
        View mapView = map.findViewById(R.id.map_relative_layout); // dragged up-right, ~900 m north-east
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
        for (int i = 1; i <= 20; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 - 23 * i, 240 + 49 * i, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, -300, 1220, 0));
        map.findViewById(R.id.drop_off_button).performClick();

        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        BackendRule.waitFor("the proposals", () -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
        assertEquals("City Hall", ((TextView) map.findViewById(R.id.tvDropoffLocationAddress)).getText().toString());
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
    public void bookingWithNoPaymentMethodShowsTheBackendsMessage() {
        SignedUpRider.logIn("ada@example.com");
        proposalsOnTheMap().findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        AppDialogs.await("Please add a payment method first");
    }
}

/*
 * Tests the rating dialog the map shows after a ride. Each test logs a rider in, books a ride with
 * RideFixture and starts the map until a RateRideDialog is showing. It then gives four stars,
 * picks or types a tip, submits and confirms, and checks what RiderBackend recorded. In the
 * outcome array read here, index 0 holds the stars and index 1 holds the tip in hundredths of a
 * dollar, or null when no tip was sent.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** When the ride ends the map asks for a rating; the rider gives four stars and a listed tip, or types one. */
@RunWith(RobolectricTestRunner.class)
public class RateRideTest {

    /**
     * BackendRule gives each test a new backend on the app's configured port, along with a reset
     * EventBus, a reopened database and cleared favourites, so nothing carries over from the
     * previous test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /** The rating dialog the map shows once the rider's ride has ended, four stars given. */
    private RateRideDialog fourStars(RideFixture rider) {
        // The ride is booked before the map starts, so it already exists on the backend when the
        // map's first heartbeats reach it.
        rider.bookRide();
        // The predicate ignores the map and checks Robolectric's latest dialog for both its type
        // and isShowing. startMap advances the main looper 3 s per poll, for at most 20 s of real
        // time.
        RideFixture.startMap("the rating dialog", m -> ShadowDialog.getLatestDialog() instanceof RateRideDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RateRideDialog dialog = (RateRideDialog) ShadowDialog.getLatestDialog();
        // The star is looked up inside the ride_rating view, and clicking the fourth one gives the
        // rating of 4 asserted later.
        dialog.findViewById(R.id.ride_rating).findViewById(R.id.ivRateFour).performClick();
        // Advances the main looper's clock one second so that work the click posted, including
        // delayed work, runs before the caller reads the tip views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog;
    }

    @Test
    public void starsAndATipAreSentAfterTheRide() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        RateRideDialog dialog = fourStars(rider);
        // Child 2 of the tipping view is the row of tip choices, and child 1 in it is the listed
        // tip the confirm text shows as $0.80.
        ViewGroup tipOptions = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.feedbackTippingView)).getChildAt(2);
        tipOptions.getChildAt(1).performClick();
        dialog.findViewById(R.id.btnSubmitFeedback).performClick();
        // AppDialogs.confirm waits for an AlertDialog with exactly this text and presses its
        // positive button, so any change in wording or amount formatting makes the test time out.
        AppDialogs.confirm("Add a tip of $0.80 for your driver?");

        // Waits for both the feedback path and a recorded tip, so neither assertion below runs
        // before its value has arrived.
        BackendRule.waitFor("the rating and the tip", () -> backend.get().getRequestedPaths().contains("/ops/rider/ride/feedback")
                && backend.get().getLatestRideOutcome(rider.rider.getId())[1] != null);
        assertEquals(4, backend.get().getLatestRideOutcome(rider.rider.getId())[0]);
        // A $0.80 tip is recorded as 80.
        assertEquals(80L, backend.get().getLatestRideOutcome(rider.rider.getId())[1]);
    }

    @Test
    public void anOtherAmountTypedIsTheTip() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        RateRideDialog dialog = fourStars(rider);
        ViewGroup tipping = dialog.findViewById(R.id.feedbackTippingView);
        ((ViewGroup) tipping.getChildAt(2)).getChildAt(3).performClick(); // "Other amount", after the three listed
        // Child 3 of the tipping view is the amount field, which must be visible once "Other
        // amount" is picked.
        EditText amount = (EditText) tipping.getChildAt(3);
        assertTrue(amount.isShown());
        amount.setText("1.75");
        dialog.findViewById(R.id.btnSubmitFeedback).performClick();
        AppDialogs.confirm("Add a tip of $1.75 for your driver?");

        BackendRule.waitFor("the tip", () -> backend.get().getLatestRideOutcome(rider.rider.getId())[1] != null);
        // Typing "1.75" is recorded as 175, the same hundredths as a listed tip.
        assertEquals(175L, backend.get().getLatestRideOutcome(rider.rider.getId())[1]);
    }

    @Test
    public void anAmountTypedBeforeAListedTipIsClearedWhenOtherIsPickedAgain() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        RateRideDialog dialog = fourStars(rider);
        ViewGroup tipping = dialog.findViewById(R.id.feedbackTippingView);
        ViewGroup options = (ViewGroup) tipping.getChildAt(2);
        EditText amount = (EditText) tipping.getChildAt(3);
        options.getChildAt(3).performClick();
        amount.setText("1.75");
        // Switching to a listed tip and back to "Other amount" must discard the typed 1.75.
        options.getChildAt(1).performClick();
        options.getChildAt(3).performClick();
        assertEquals("", amount.getText().toString());

        // No confirm call follows, because an emptied amount field means no tip and so no tip
        // question is expected.
        dialog.findViewById(R.id.btnSubmitFeedback).performClick();
        // Only the feedback path is awaited, since waiting for a tip that is meant to stay null
        // would time out.
        BackendRule.waitFor("the rating", () -> backend.get().getRequestedPaths().contains("/ops/rider/ride/feedback"));
        assertNull(backend.get().getLatestRideOutcome(rider.rider.getId())[1]);
    }
}

package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.components.CallDriverView;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Job 23: calling the driver of the accepted ride dials the masked number the backend gives. */
@RunWith(RobolectricTestRunner.class)
public class CallDriverTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void callDriverDialsTheMaskedNumber() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        long rideId = rider.bookRide().at("/ride_details/ride_id").asLong();
        MapActivity map = RideFixture.startMap("the call-driver button",
                m -> callButton((ViewGroup) m.getAcceptedProposalController().getView()) != null);

        callButton((ViewGroup) map.getAcceptedProposalController().getView()).performClick();

        BackendRule.waitFor("the call", () -> shadowOf(map).peekNextStartedActivity() != null);
        Intent call = shadowOf(map).getNextStartedActivity();
        assertNotNull(call.getData());
        assertEquals(String.format("tel:+1555010%04d", rideId % 10000), call.getData().toString());
    }

    /** The call-driver button below root once it has its click action, or null. */
    private static View callButton(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof CallDriverView && child.hasOnClickListeners()) {
                return child;
            }
            View found = child instanceof ViewGroup ? callButton((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

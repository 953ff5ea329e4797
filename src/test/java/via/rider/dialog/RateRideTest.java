package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Job 26: after the ride ends the map asks for a rating and a tip; both reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class RateRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void finishedRideIsRatedAndTipped() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        // Six heartbeats put the rider on board; the app's own heartbeats finish the ride.
        for (int i = 0; i < 6; i++) {
            rider.heartbeat();
        }
        RideFixture.startMap("the rating dialog", m -> ShadowDialog.getLatestDialog() instanceof RateRideDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RateRideDialog dialog = (RateRideDialog) ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.ride_rating).findViewById(R.id.ivRateFive).performClick();
        TextView firstTip = firstText((ViewGroup) dialog.findViewById(R.id.feedbackTippingView), "$");
        assertNotNull(firstTip);
        firstTip.performClick();
        dialog.findViewById(R.id.btnSubmitFeedback).performClick();
        // The app asks to confirm the tip amount before sending.
        AlertDialog confirmTip = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmTip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BackendRule.waitFor("the rating and the tip", () -> {
            Object[] outcome = backend.get().getLatestRideOutcome(rider.rider.getId());
            return outcome[0] != null && outcome[1] != null;
        });
        Object[] outcome = backend.get().getLatestRideOutcome(rider.rider.getId());
        assertEquals(5, outcome[0]);
        assertEquals(Long.valueOf(firstTip.getText().toString().replaceAll("\\D", "")), outcome[1]);
    }

    /** The first shown text view below root whose text starts with prefix. */
    private static TextView firstText(ViewGroup root, String prefix) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().toString().startsWith(prefix)) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = firstText((ViewGroup) child, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

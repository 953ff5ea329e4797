/*
 * Completes a ride for a new rider, opens it from the ride history, reports a problem and asks for
 * a refund, then waits until the rider's balance reaches 500 cents and the screen confirms ride
 * credit.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.DoneRide;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/** A ride's details from the history, "report a problem", and a refund granted as ride credit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void overchargedRideIsRefundedAsCredit() throws Exception {
        Credentials rider = SignedUpRider.create("refund@example.com");
        DoneRide.ride(rider);
        // The balance after the ride is kept to compare with the refunded balance.
        long afterRide = backend.get().getBalanceCents(rider.getId());

        HistoryActivity history = Drawer.open(Drawer.click(MenuItemType.RIDE_HISTORY));
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        BackendRule.waitFor("the history list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // peek leaves the intent in place so that the next line can take and open it.
        BackendRule.waitFor("the ride details", () -> shadowOf(history).peekNextStartedActivity() != null);
        HistoryDetailsActivity details = Drawer.open(shadowOf(history).getNextStartedActivity());
        // The details screen must show the completed ride's destination.
        assertEquals("Park Ave 9",
                ((TextView) details.findViewById(R.id.tvHistoryDetailsDestination)).getText().toString());

        details.findViewById(R.id.tvHistoryDetailsIssueButton).performClick();
        // The refund option is found by its view tag once the support options have loaded.
        BackendRule.waitFor("the support options", () -> details.findViewById(R.id.hdbsSupportOptions)
                .findViewWithTag("refund_request") != null);
        details.findViewById(R.id.hdbsSupportOptions).findViewWithTag("refund_request").performClick();
        BackendRule.waitFor("the refund screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        SupportActionActivity refund = Drawer.open(shadowOf(details).getNextStartedActivity());

        // Checking the action requests the refund; the balance change is then awaited.
        refund.findViewById(R.id.cbIssueAction).performClick();
        BackendRule.waitFor("the refund", () -> backend.get().getBalanceCents(rider.getId()) == 500);
        // Confirms the balance really rose from below 500, not that it was 500 all along.
        assertTrue(afterRide < 500);
        View done = refund.findViewById(R.id.tvIssueTitle);
        // The title is polled until its text mentions ride credit.
        BackendRule.waitFor("the confirmation", () -> ((TextView) done).getText().toString().contains("ride credit"));
    }
}

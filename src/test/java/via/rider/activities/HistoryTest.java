/*
 * A rider is created and given one finished ride through fixtures, then the history screen is
 * opened from the side menu. The first row must be that ride with a dollar amount, and the backend
 * balance must equal 500 cents less that amount. The second row, a promo credit, must start
 * nothing and leave the history open when tapped.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The side menu's ride history lists a ride the rider took. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aFinishedRideShowsInTheHistory() throws Exception {
        Credentials rider = SignedUpRider.create("history@example.com");
        DoneRide.ride(rider);

        Intent intent = Drawer.click(MenuItemType.RIDE_HISTORY);
        // The menu item must target HistoryActivity before the screen is opened from that intent.
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Drawer.open(intent);
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // Rows are bound asynchronously, so the wait needs both an adapter and at least one
        // laid-out child.
        BackendRule.waitFor("the history list", () -> list.getAdapter() != null && list.getChildCount() > 0);

        // Newest first: the ride, then the promo credit that paid for it.
        TextView title = list.getChildAt(0).findViewById(R.id.tvHistoryTitle);
        TextView amount = list.getChildAt(0).findViewById(R.id.tvHistoryAmount);
        assertEquals("Park Ave 9", title.getText().toString());
        assertTrue(amount.getText().toString(), amount.getText().toString().startsWith("$"));
        // Every non-digit is stripped, so "$3.25" gives 325 cents and the balance must then be 500
        // - 325 = 175.
        assertEquals(500 - Long.parseLong(amount.getText().toString().replaceAll("\\D", "")),
                backend.get().getBalanceCents(rider.getId()));

        // The promo credit has no ride to open: tapping it (online) leaves the history showing.
        list.getChildAt(1).performClick();
        // A null next activity shows the tap on the promo row opened nothing.
        assertNull(shadowOf(history).getNextStartedActivity());
        assertFalse(history.isFinishing());
    }
}

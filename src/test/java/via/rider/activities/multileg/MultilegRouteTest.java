package via.rider.activities.multileg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.activities.RequestRideTest;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * For a pickup within a walk of a station the map also offers a multi-leg proposal; the
 * route screen the map opens when the rider confirms it shows the backend's legs and times, and
 * its confirm button closes the proposals.
 */
@RunWith(RobolectricTestRunner.class)
public class MultilegRouteTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void theMultiLegProposalOpensItsLegsFromTheMapAtTheProposalsTimes() throws Exception {
        SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = RequestRideTest.proposalsOnTheMap(); // Central Station to City Hall
        RecyclerView proposals = map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.rvNewProposals);
        // Three proposals are expected; the multi-leg one sits at index 1.
        BackendRule.waitFor("the multi-leg proposal", () -> proposals.getAdapter().getItemCount() == 3);
        RequestRideTest.tapProposal(proposals, 1); // walk to the station and take the shuttle
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(MultilegRouteActivity.class.getName(), opened.getComponent().getClassName());

        MultilegRouteActivity screen = Robolectric.buildActivity(MultilegRouteActivity.class, opened).setup().get();
        RecyclerView legs = screen.findViewById(R.id.recyclerView);
        // Four legs: pickup, walk, shuttle and drop-off, in the order checked below.
        BackendRule.waitFor("the legs", () -> legs.isShown() && legs.getAdapter().getItemCount() == 4);
        // requested pickup, a walk to the station nearest to it, the shuttle on, requested drop-off
        assertEquals("Central, Central Station", text(legs, 0, R.id.tvRequestedTitle));
        assertEquals("Walk to Central Station", text(legs, 1, R.id.tvRouteLegId));
        assertEquals("Shuttle", text(legs, 2, R.id.tvRouteLegLineTitle));
        assertEquals("City Hall", text(legs, 3, R.id.tvRequestedTitle));

        // leave soon, arrive after it, the duration between the two
        long leave = minutesFromNow(screen, R.id.tvScheduledTime), arrive = minutesFromNow(screen, R.id.tvArrivalEtaTime);
        assertTrue(leave + " min", leave >= 0 && leave < 60);
        // Both times are measured from now within the same day, so their difference is the ride's
        // length in minutes.
        assertEquals((arrive - leave) + " min", ((TextView) screen.findViewById(R.id.tvDurationTime)).getText().toString());
        screen.findViewById(R.id.btnAction).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("CLOSE_PROPOSALS", false));
    }

    /** The minutes from now to the time of day (UTC, the stand-in's zone) a view shows. */
    private static long minutesFromNow(Activity screen, int id) throws Exception {
        // Must parse the app's short time format in the default locale, or parse throws and the
        // test fails.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long shown = format.parse(((TextView) screen.findViewById(id)).getText().toString()).getTime() / 60000;
        // parse yields only a time of day, counted from midnight UTC, so the day is wrapped away:
        // shown 00:10 (10) at 23:50 now (1430) gives floorMod(10 - 1430, 1440) = 20. The result is
        // always 0 to 1439, and a time one minute past gives 1439.
        return Math.floorMod(shown - System.currentTimeMillis() / 60000, 24 * 60);
    }

    /** The text a view of the given row shows, bound by the screen's adapter (rows below the screen too). */
    private static String text(RecyclerView list, int row, int id) {
        // Builds and binds a fresh holder instead of reading the list's children, so rows never
        // laid out on screen can still be read.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}

package via.rider.activities.multileg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/**
 * Job 16: the multi-leg route screen, opened as MapActivity.onConfirmProposalClick opens it for a
 * proposal (by its UUID), shows the backend's legs, and its confirm button closes the proposals.
 */
@RunWith(RobolectricTestRunner.class)
public class MultilegRouteTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void legsOfTheProposalAreShownAndConfirmClosesTheProposals() {
        String uuid = RideFixture.loggedInRider(backend.get()).proposals(1).at("/proposal/proposal_uuid").asText();
        MultilegRouteActivity screen = Robolectric.buildActivity(MultilegRouteActivity.class,
                MultilegRouteActivity.createIntent(RuntimeEnvironment.getApplication(), uuid)).setup().get();
        RecyclerView legs = screen.findViewById(R.id.recyclerView);
        BackendRule.waitFor("the legs", () -> legs.isShown() && legs.getAdapter().getItemCount() == 4);

        // requested pickup, a walk to the station nearest to it, the shuttle on, requested drop-off
        assertEquals("Central Station, 1 Station Square, Sample City", text(legs, 0, R.id.tvRequestedTitle));
        assertEquals("Walk to Central Station", text(legs, 1, R.id.tvRouteLegId));
        assertEquals("Shuttle", text(legs, 2, R.id.tvRouteLegLineTitle));
        assertEquals("Market Square, 3 Market Street, Sample City", text(legs, 3, R.id.tvRequestedTitle));
        screen.findViewById(R.id.btnAction).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("CLOSE_PROPOSALS", false));
    }

    /** The text a view of the given row shows, bound by the screen's adapter (rows below the screen too). */
    private static String text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}

/*
 * Books a ride through RideFixture and opens the map on the accepted-ride sheet. It then changes
 * the passenger count with the sheet's action, increase and decrease buttons. Raising the count
 * must go through the backend's price estimate and a confirmation dialog before the ride carries
 * two. Lowering it must update the ride without the estimate path ever being requested.
 */
package via.rider.components.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** On the booked ride the rider adds a passenger, sees the new price and accepts it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassengersTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void addingAPassengerShowsThePriceThenUpdatesTheRide() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        MapActivity map = RideFixture.startMap("the passengers button", m -> sheet(m).findViewById(R.id.btnAction).isShown());

        // The action button is clicked twice: once before the count change to start editing, and
        // once after it to submit the new count.
        sheet(map).findViewById(R.id.btnAction).performClick();
        sheet(map).findViewById(R.id.btnIncrease).performClick();
        // Advances the main looper by one second so that delayed work from the count change runs
        // before the submitting click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet(map).findViewById(R.id.btnAction).performClick();
        BackendRule.waitFor("the new price", () -> ShadowDialog.getLatestDialog() instanceof DefaultAnnouncementDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The ride will cost $7.53. Change it?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAnnouncementBody)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAnnouncementPrimary).performClick();

        // Index 2 of the latest ride outcome is read as the passenger count; the cast unboxes it
        // for the comparison.
        BackendRule.waitFor("the ride to carry two", () -> (int) backend.get().getLatestRideOutcome(rider.rider.getId())[2] == 2);
        // The estimate path must appear among the requested paths, which shows the higher count
        // was priced before the change.
        assertEquals(true, backend.get().getRequestedPaths().contains("/rider/trip/passengercountchange/estimate"));
    }

    /** Fewer passengers cost no more, so the change is sent without an estimate. */
    @Test
    public void removingAPassengerUpdatesTheRideAtOnce() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        // Booked with two passengers, so one decrease leaves one.
        rider.bookRide(2);
        MapActivity map = RideFixture.startMap("the passengers button", m -> sheet(m).findViewById(R.id.btnAction).isShown());

        sheet(map).findViewById(R.id.btnAction).performClick();
        sheet(map).findViewById(R.id.btnDecrease).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet(map).findViewById(R.id.btnAction).performClick();

        BackendRule.waitFor("the ride to carry one", () -> (int) backend.get().getLatestRideOutcome(rider.rider.getId())[2] == 1);
        assertEquals(false, backend.get().getRequestedPaths().contains("/rider/trip/passengercountchange/estimate"));
    }

    /**
     * The sheet is looked up again on each call, always from the accepted-proposal controller's
     * view.
     */
    private static View sheet(MapActivity map) {
        return map.getAcceptedProposalController().getView();
    }
}

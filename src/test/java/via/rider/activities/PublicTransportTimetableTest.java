package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import dc.micro_transit.R;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.TripTypeListDialog;
import via.rider.repository.PoiRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;
import via.rider.util.PoiUtils;

/**
 * A bus station's timetable, opened as the map opens it for a drop-off at a stored POI
 * with the timetable action, lists the departures the backend computed; the one picked goes back
 * to the map as the ride's time.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportTimetableTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void busStationTimetableListsTheDepartures() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = RideFixture.startMap("the map", m -> m.findViewById(R.id.pick_up_button).isShown());
        // once the location client connects, the map asks for the city's POIs (/rider/trip/poi/get)
        BackendRule.waitFor("the POIs", () -> new PoiRepository().getPoiById("place-airport") != null);
        assertTrue(PoiUtils.isOfType(new PoiRepository().getPoiById("place-airport"), "public_transit_timetable"));
        SetPickupDropoffTest.pickupBySearch(map);
        SetPickupDropoffTest.confirmPickupSpot(map);
        // a drop-off at the station opens its timetable (MapActivity.openPublicTransportTimetable)
        SetPickupDropoffTest.chooseBySearch(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Airport Terminal");
        long before = System.currentTimeMillis();
        ShadowActivity.IntentForResult[] opened = {null};
        BackendRule.waitFor("the timetable", () -> {
            opened[0] = shadowOf(map).getNextStartedActivityForResult();
            return opened[0] != null && opened[0].requestCode == 15;
        });
        PublicTransportTimetableActivity screen = Robolectric.buildActivity(PublicTransportTimetableActivity.class, opened[0].intent).setup().get();
        RecyclerView departures = screen.findViewById(R.id.rvPublicTransportLines);
        BackendRule.waitFor("the departures", () -> departures.isShown() && departures.getAdapter().getItemCount() == 6);

        // the last departure, 75 minutes after the first quarter hour past the 120 s walk to the
        // stop, so its pickup falls in one of the backend's half-hour slots
        departures.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        View last = departures.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("From Airport Terminal", ((TextView) last.findViewById(R.id.tvFooter)).getText().toString());
        last.findViewById(R.id.btnSelect).performClick();
        long departure = shadowOf(screen).getResultIntent().getLongExtra("public_transport_ride_timestamp", 0);
        assertEquals(0, departure % 900000);
        assertTrue(departure > before + 4620000 && departure <= System.currentTimeMillis() + 5520000);

        // back on the map, the departure goes on to the prescheduled proposal for the slot holding
        // its pickup (the walk before it), and that is booked
        shadowOf(map).receiveResult(opened[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        BackendRule.waitFor("the trip types", () -> ShadowDialog.getLatestDialog() instanceof TripTypeListDialog);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lstScrollContainer)).getChildAt(0).performClick();
        BackendRule.waitFor("the prescheduled proposal", () -> map.proposalController.isProposalShown()
                && backend.get().getRequestedPaths().contains("/ops/rider/proposal/prescheduled/recurring/validate"));
        assertTrue(((TextView) map.findViewById(R.id.tvDropoffLocationAddress)).getText().toString().startsWith("Airport Terminal"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel's switch from its spinner
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof PreScheduleConfirmationDialog);
        long pickup = departure - 120000;
        assertEquals(List.of(pickup / 1800000 * 1800), backend.get().getScheduledRideOpenings(riderId));
    }
}

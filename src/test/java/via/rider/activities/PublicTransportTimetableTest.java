package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;
import via.rider.util.PoiUtils;

/**
 * Job 17: a bus station's timetable, opened as the map opens it for a drop-off at a stored POI
 * with the timetable action, lists the departures the backend computed; the one picked goes back
 * to the map as the ride's time.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportTimetableTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void busStationTimetableListsTheDepartures() {
        SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = RideFixture.startMap("the map", m -> m.findViewById(R.id.pick_up_button).isShown());
        // once the location client connects, the map asks for the city's POIs (/rider/trip/poi/get)
        BackendRule.waitFor("the POIs", () -> new PoiRepository().getPoiById("place-airport") != null);
        PoiEntity station = new PoiRepository().getPoiById("place-airport");
        assertTrue(PoiUtils.isOfType(station, "public_transit_timetable"));
        // as MapActivity.openPublicTransportTimetable opens it for a drop-off at that POI
        long before = System.currentTimeMillis();
        PublicTransportTimetableActivity screen = Robolectric.buildActivity(PublicTransportTimetableActivity.class,
                PublicTransportTimetableActivity.createIntent(map, station, new LatLng(RideFixture.O_LAT, RideFixture.O_LNG), station.getLatLng())).setup().get();
        RecyclerView departures = screen.findViewById(R.id.rvPublicTransportLines);
        BackendRule.waitFor("the departures", () -> departures.isShown() && departures.getAdapter().getItemCount() == 6);

        View first = departures.getChildAt(0);
        assertEquals("From Airport Terminal", ((TextView) first.findViewById(R.id.tvFooter)).getText().toString());
        first.findViewById(R.id.btnSelect).performClick();
        long departure = shadowOf(screen).getResultIntent().getLongExtra("public_transport_ride_timestamp", 0);
        assertEquals(0, departure % 900000); // the first quarter hour after the 120 s walk to the stop
        assertTrue(departure > before + 120000 && departure <= System.currentTimeMillis() + 1020000);
    }
}

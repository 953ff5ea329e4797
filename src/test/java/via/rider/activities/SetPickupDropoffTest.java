package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dc.micro_transit.R;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;

/**
 * From the map of a stored rider: the pickup is searched by name and chosen from the
 * suggestions the Google web API stand-in returns (RequestRideTest goes on to the drop-off), or
 * is a point of interest tapped on the map; a drop-off outside the service polygons gets the app's
 * own refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPickupDropoffTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** Opens the map as the launcher does for a rider with stored credentials. */
    static MapActivity openMap() {
        SignedUpRider.create("ada@example.com");
        return RideFixture.startMap("the map", m -> m.findViewById(R.id.pick_up_button).isShown());
    }

    @Test
    public void searchedPlacesBecomeThePickupAndTheDropoff() {
        MapActivity map = openMap();
        pickupBySearch(map);
        confirmPickupSpot(map);
        chooseBySearch(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "City Hall");
        TextView dropoff = map.findViewById(R.id.tvDropoffLocationAddress);
        BackendRule.waitFor("the drop-off address", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search panel closes
            return dropoff.getText().toString().startsWith("City Hall");
        });
        assertTrue(backend.get().getRequestedPaths().contains("/maps/api/place/details/json"));
    }

    @Test
    public void aDropoffOutsideTheServiceAreaGetsTheAppsMessage() {
        MapActivity map = openMap();
        pickupBySearch(map);
        confirmPickupSpot(map);
        drag(map, 5000, -5000); // finger up-right: the centre ~4 km south and west, outside "Central"
        map.findViewById(R.id.drop_off_button).performClick();
        AppDialogs.await("Outside the service area");
        assertEquals("Where to?", ((TextView) map.findViewById(R.id.tvDropoffLocationAddress)).getText().toString());
    }

    @Test
    public void aPointOfInterestBecomesThePickup() {
        MapActivity map = openMap();
        // the app's GoogleApiClient connects (to the location stand-in BackendRule binds), on which
        // the map fetches the POIs and draws them as markers, shown once the service area is in
        LatLng centralStation = new LatLng(40.0, -100.0);
        BackendRule.waitFor("the POI markers", () -> map.getGoogleMapController().isPoiMarker(centralStation)
                && map.getGoogleMapController().isInServiceArea(centralStation));
        assertTrue(backend.get().getRequestedPaths().contains("/rider/trip/poi/get"));

        Point at = map.getGoogleMapController().getGoogleMap().getProjection().toScreenLocation(centralStation);
        View mapView = map.findViewById(R.id.map_relative_layout);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at.x, at.y, 0));
        BackendRule.waitFor("the POI popup", () -> ShadowDialog.getLatestDialog() instanceof PoiSelectionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectionAction).performClick();
        TextView pickup = map.findViewById(R.id.tvPickupLocationAddress);
        BackendRule.waitFor("the POI as pickup", () -> pickup.getText().toString().equals("Central Station"));
    }

    /** Presses pick_up_button and takes the first spot the ManualSelectionDialog offers. */
    static void confirmPickupSpot(MapActivity map) {
        map.findViewById(R.id.pick_up_button).performClick();
        BackendRule.waitFor("the pickup spots", () -> ShadowDialog.getLatestDialog() instanceof ManualSelectionDialog);
        ViewGroup spots = ShadowDialog.getLatestDialog().findViewById(R.id.lstScrollContainer);
        spots.getChildAt(0).performClick();
        BackendRule.waitFor("the drop-off step", () -> map.findViewById(R.id.drop_off_button).isShown());
    }

    /** Drags the map view by (dx, dy) pixels in 20 moves; the camera follows the other way. */
    static void drag(MapActivity map, int dx, int dy) {
        View mapView = map.findViewById(R.id.map_relative_layout);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
        for (int i = 1; i <= 20; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 20f, 240 + dy * i / 20f, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160 + dx, 240 + dy, 0));
    }

    /** Searches "Central Station" in the pickup field and chooses it from the suggestions. */
    static void pickupBySearch(MapActivity map) {
        chooseBySearch(map, R.id.llDescribePickup, R.id.pickup_input_text, "Central Station");
        TextView pickup = map.findViewById(R.id.tvPickupLocationAddress);
        BackendRule.waitFor("the pickup address", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search panel closes
            return pickup.getText().toString().startsWith("Central Station");
        });
        assertEquals("Central Station, 1 Station Square, Sample City", pickup.getText().toString());
    }

    /** Opens the search from the address bar, types the name and chooses the place found (the search also lists POIs). */
    static void chooseBySearch(MapActivity map, int addressBar, int inputField, String name) {
        map.findViewById(addressBar).performClick();
        EditText input = map.findViewById(inputField);
        BackendRule.waitFor("the search to open", input::isShown);

        input.setText(name);
        RecyclerView list = map.findViewById(R.id.address_suggestions_list_view);
        ArrayList<View> found = new ArrayList<>();
        BackendRule.waitFor("suggestions", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for typing to pause
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, 2000);
            list.findViewsWithText(found, name + ", ", View.FIND_VIEWS_WITH_TEXT); // the place, not a POI of that name
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}

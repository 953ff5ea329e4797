package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dc.micro_transit.R;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * Job 13 from the map of a stored rider: the pickup is searched by name and chosen from the
 * suggestions the Google web API stand-in returns (RequestRideTest goes on to the drop-off).
 */
@RunWith(RobolectricTestRunner.class)
public class SetPickupDropoffTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** Opens the map as the launcher does for a rider with stored credentials. */
    static MapActivity openMap() {
        SignedUpRider.create("ada@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.waitFor("the map to be started", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MapActivity.class, next).setup().get();
    }

    @Test
    public void searchedPlaceBecomesThePickup() {
        pickupBySearch(openMap());
        assertTrue(backend.get().getRequestedPaths().contains("/maps/api/place/autocomplete/json"));
        assertTrue(backend.get().getRequestedPaths().contains("/maps/api/place/details/json"));
    }

    /** Searches "Central Station" in the pickup field and chooses it from the suggestions. */
    static void pickupBySearch(MapActivity map) {
        map.findViewById(R.id.llDescribePickup).performClick();
        EditText input = map.findViewById(R.id.pickup_input_text);
        BackendRule.waitFor("the pickup search to open", input::isShown);

        input.setText("Central Station");
        RecyclerView list = map.findViewById(R.id.address_suggestions_list_view);
        BackendRule.waitFor("suggestions", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for typing to pause
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2; // header + the station
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(1).performClick();

        TextView pickup = map.findViewById(R.id.tvPickupLocationAddress);
        BackendRule.waitFor("the pickup address", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search panel closes
            return pickup.getText().toString().startsWith("Central Station");
        });
        assertEquals("Central Station, 1 Station Square, Sample City", pickup.getText().toString());
    }
}

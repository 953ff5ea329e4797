/*
 * Walks the side menu to Favorites, opens the home slot, searches "City Hall", picks the second
 * suggestion and saves it as Home. It then checks the saved favorite's address and latitude, that
 * the place details endpoint was called, and, after handing the result back by hand, that the list
 * shows it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dc.micro_transit.R;
import via.rider.model.MenuItemType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/** From the map's side menu: the rider searches a place and saves it as home. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void searchedPlaceIsSavedAsHome() throws Exception {
        // Creates and logs in the rider whose favorites are edited.
        SignedUpRider.create("ada@example.com");
        FavoritesActivity favorites = Drawer.open(Drawer.click(MenuItemType.FAVORITES));
        ListView list = favorites.findViewById(R.id.lvFavorites);
        list.performItemClick(null, 0, 0); // "Home - not set"
        Intent edit = shadowOf(favorites).getNextStartedActivity();
        FavoritePickupDropoffActivity home = Drawer.open(edit);

        home.findViewById(R.id.pu_do_card_view).performClick();
        EditText input = home.findViewById(R.id.pickup_input_text);
        BackendRule.waitFor("the search to open", input::isShown);
        // Typing starts the search; results arrive only after the delay the looper is idled past
        // below.
        input.setText("City Hall");
        RecyclerView suggestions = home.findViewById(R.id.address_suggestions_list_view);
        BackendRule.waitFor("suggestions", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for typing to pause
            // Exactly two suggestions are expected for this query.
            return suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 2;
        });
        // The RecyclerView gets no child views until it is measured and laid out, so getChildAt(1)
        // would return null without these two calls.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 480, 2000);
        // Picking a suggestion makes the screen fetch the place's details before showing the
        // address.
        suggestions.getChildAt(1).performClick();
        TextView address = home.findViewById(R.id.favorite_address);
        BackendRule.waitFor("the chosen address", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return address.getText().toString().contains("City Hall");
        });
        ((EditText) home.findViewById(R.id.favorite_name)).setText("Home");
        home.findViewById(R.id.btnSaveFavorite).performClick();

        // Saving finishes the edit screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertTrue(FavoritesAddressRepository.getInstance().getHomeFavorite().getAddress().contains("City Hall"));
        // The latitude must equal 40.008 within 1e-6.
        assertEquals(40.008, FavoritesAddressRepository.getInstance().getHomeFavorite().getLatitude(), 1e-6);
        assertTrue(backend.get().getRequestedPaths().contains("/maps/api/place/details/json"));
        // Results are not delivered on their own here, so home's result is passed to Favorites as
        // the system would.
        shadowOf(favorites).receiveResult(edit, Activity.RESULT_OK, shadowOf(home).getResultIntent());
        // Row 0 is the home slot, now showing the saved address.
        assertTrue(list.getAdapter().getItem(0).toString().contains("City Hall"));
    }
}

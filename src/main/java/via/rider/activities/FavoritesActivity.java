/*
 * Lists the rider's saved places and opens FavoritePickupDropoffActivity to set one or to add a
 * new one. showFavorites rebuilds shownFavorites and the adapter labels together from
 * FavoritesAddressRepository, so row i is shownFavorites item i, and one extra last row is the add
 * entry. The click listener relies on that match to choose its extras. A RESULT_OK return from the
 * editor runs the same rebuild, so the edits show.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import dc.micro_transit.R;

import via.rider.model.AddressModel;
import via.rider.repository.FavoritesAddressRepository;

/**
 * The rider's favourite places: home, work and the other saved places, then an entry to add one.
 * Choosing an entry opens {@link FavoritePickupDropoffActivity} to set it.
 */
public class FavoritesActivity extends BaseToolbarActivity {

    private static final int REQUEST_SET_FAVORITE = 1;

    /**
     * Same order as the adapter rows, without the final add row; refilled on every refresh.
     */
    private final List<AddressModel> shownFavorites = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.favorites_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView favoritesList = findViewById(R.id.lvFavorites);
        // Starts empty until showFavorites fills it; each label's newline puts the name and the
        // address on two lines inside text1.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>());
        favoritesList.setAdapter(adapter);
        favoritesList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
            // Rows below the list size are saved places, and the row at the size is the add entry.
            // Example: home, work and two custom places fill rows 0 to 3, and row 4 sends only
            // TYPE_CUSTOM with no id.
            if (position < shownFavorites.size()) {
                AddressModel favorite = shownFavorites.get(position);
                intent.putExtra(FavoritePickupDropoffActivity.EXTRA_FAVORITE_TYPE, favorite.getType());
                intent.putExtra(FavoritePickupDropoffActivity.EXTRA_FAVORITE_ID, favorite.getId());
            } else {
                intent.putExtra(FavoritePickupDropoffActivity.EXTRA_FAVORITE_TYPE, AddressModel.TYPE_CUSTOM);
            }
            startSlideActivityForResult(intent, REQUEST_SET_FAVORITE);
        });
        showFavorites();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_FAVORITE && resultCode == RESULT_OK) {
            showFavorites();
        }
    }

    private void showFavorites() {
        FavoritesAddressRepository repository = FavoritesAddressRepository.getInstance();
        // Clearing first keeps a refresh from appending duplicates; home and work are added
        // unconditionally, so they hold rows 0 and 1 even when unset.
        shownFavorites.clear();
        shownFavorites.add(repository.getHomeFavorite());
        shownFavorites.add(repository.getWorkFavorite());
        shownFavorites.addAll(repository.getCustomFavoritesOrdered());

        List<String> labels = new ArrayList<>();
        for (AddressModel favorite : shownFavorites) {
            String name = favorite.getType() == AddressModel.TYPE_HOME ? getString(R.string.favorites_home)
                    : favorite.getType() == AddressModel.TYPE_WORK ? getString(R.string.favorites_work)
                    : favorite.getName();
            // An empty address shows the not-set text instead.
            String address = TextUtils.isEmpty(favorite.getAddress()) ? getString(R.string.favorites_not_set) : favorite.getAddress();
            labels.add(name + "\n" + address);
        }
        labels.add(getString(R.string.favorites_add));
        adapter.clear();
        adapter.addAll(labels);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Lets the rider set one favourite place on a map screen built on AddressSearchActivity. onCreate
 * reads the type and id from the intent. It then prefills the place from an existing favourite, or
 * starts at the passed current location, and wires up search and save. The chosen place lives in
 * selectedLocation, which is replaced by a picked suggestion, a coordinate-only address or the
 * map's camera coming to rest; the visible address text is kept separately in the address view.
 * saveFavorite needs a place and an address, then a name, before it writes to favoritesAddresses
 * and returns a Favorite with RESULT_OK.
 */
package via.rider.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import dc.micro_transit.R;

import via.rider.components.InRideLocationButton;
import via.rider.components.map.FavoritesAddressView;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.listeners.AddressViewContract;
import via.rider.model.AddressModel;
import via.rider.model.Favorite;
import via.rider.model.StopType;
import via.rider.model.ZoomAction;

/**
 * Sets one favourite place: its name and its address, found by search or by moving the map. The
 * place is saved in {@link via.rider.repository.FavoritesAddressRepository} and returned in
 * "result.favorite.extra".
 * Extras: "extra.favorite.address.type" (the favourite's type), "extra.favorite.id" (the edited
 * favourite, absent for a new one), "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT"
 * / "_LNG" (where the map starts).
 */
public class FavoritePickupDropoffActivity extends AddressSearchActivity {

    public static final String EXTRA_FAVORITE_TYPE = "extra.favorite.address.type";
    public static final String EXTRA_FAVORITE_ID = "extra.favorite.id";

    private FavoritesAddressView favoritesAddressView;
    private ImageView closeButton;
    private View saveButton;
    private int favoriteType;
    /**
     * -1 when the extra is absent; the same value is passed to save and put into the returned
     * Favorite.
     */
    private int favoriteId;
    /**
     * Null until a place comes from the edited favourite, the start location, a suggestion or the
     * map; saveFavorite refuses to save while it is null.
     */
    private LatLng selectedLocation;

    @Override
    public int getLayoutRes() {
        return R.layout.favorite_pickup_dropoff_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesAddressView = findViewById(R.id.favoritesAddressView);
        closeButton = findViewById(R.id.ivCloseFavoriteSearch);
        saveButton = findViewById(R.id.btnSaveFavorite);

        // Without the extra, the favourite is treated as a custom one.
        favoriteType = getIntent().getIntExtra(EXTRA_FAVORITE_TYPE, AddressModel.TYPE_CUSTOM);
        favoriteId = getIntent().getIntExtra(EXTRA_FAVORITE_ID, -1);
        favoritesAddressView.setFavoritesType(favoriteType);

        // An edited favourite takes precedence over the passed current location as the map's
        // starting place.
        AddressModel edited = findEditedFavorite();
        if (edited != null) {
            favoritesAddressView.setEditInfo(edited);
            selectedLocation = new LatLng(edited.getLatitude(), edited.getLongitude());
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT")) {
            selectedLocation = new LatLng(
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0),
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", 0));
        }

        favoritesAddressView.hideAddressSearch();
        favoritesAddressView.setOnSearchFavoriteAddressClickListener(v -> onSearchPressed());
        saveButton.setOnClickListener(v -> saveFavorite());
        setupListeners();
        // The close icon is hidden here; getCloseButton still hands it to the base class.
        closeButton.setVisibility(View.GONE);
    }

    private AddressModel findEditedFavorite() {
        // Home and work are looked up by type, not by favoriteId; a slot whose address is empty
        // counts as no favourite, so the screen opens blank.
        if (favoriteType == AddressModel.TYPE_HOME) {
            AddressModel home = favoritesAddresses.getHomeFavorite();
            return TextUtils.isEmpty(home.getAddress()) ? null : home;
        }
        if (favoriteType == AddressModel.TYPE_WORK) {
            AddressModel work = favoritesAddresses.getWorkFavorite();
            return TextUtils.isEmpty(work.getAddress()) ? null : work;
        }
        // Custom favourites are matched by favoriteId; if none matches, null is returned and the
        // screen opens as a new favourite.
        for (AddressModel favorite : favoritesAddresses.getCustomFavoritesOrdered()) {
            if (favorite.getId() == favoriteId) {
                return favorite;
            }
        }
        return null;
    }

    private void saveFavorite() {
        String address = favoritesAddressView.getFavoriteAddress();
        // Without a place or address text, pressing save reopens the search instead of saving.
        if (selectedLocation == null || TextUtils.isEmpty(address)) {
            onSearchPressed();
            return;
        }
        String name = favoritesAddressView.getFavoriteName();
        // An empty name moves focus to the name field and saves nothing; the selected place is
        // kept.
        if (TextUtils.isEmpty(name)) {
            favoritesAddressView.focusFavoriteName();
            return;
        }
        // The type and id passed to the repository are the same ones put into the returned
        // Favorite.
        favoritesAddresses.save(name, address, selectedLocation.latitude, selectedLocation.longitude, favoriteType, favoriteId);
        Intent data = new Intent();
        data.putExtra("result.favorite.extra",
                new Favorite(favoriteId, favoriteType, name, address, selectedLocation.latitude, selectedLocation.longitude));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSearchTextChanged(Editable editable) {
        // Shows the clear icon only while the search text is non-empty.
        favoritesAddressView.setClearAddressVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayAddressSuggestions(ArrayList<Address> arrayList) {
        // The suggestions list of the search view shows them.
    }

    @Override
    public void onAddressChosen(SuggestedAddressEvent suggestedAddressEvent) {
        AddressModel chosen = suggestedAddressEvent.getAddress();
        selectedLocation = new LatLng(chosen.getLatitude(), chosen.getLongitude());
        // A suggestion without a street address shows its name instead.
        favoritesAddressView.setAddress(TextUtils.isEmpty(chosen.getAddress()) ? chosen.getName() : chosen.getAddress());
        // If the map is not ready yet, only the stored place and the text change.
        if (getGoogleMapController() != null) {
            getGoogleMapController().moveCameraTo(selectedLocation);
        }
    }

    @Override
    public void setSearchActive(boolean active) {
        // The active flag is ignored: the save button is shown whether the search opens or closes.
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public StopType setAddressForFirstTimeIfNeeded() {
        // This and getAddressType both report FAVORITE, so the base class sees one consistent stop
        // type for this screen.
        return StopType.FAVORITE;
    }

    @Override
    public ImageView getCloseButton() {
        return closeButton;
    }

    @Override
    public AddressViewContract getSearchView() {
        return favoritesAddressView;
    }

    @Override
    public StopType getAddressType() {
        return StopType.FAVORITE;
    }

    @Override
    public void setupMapUi() {
        // Centres the map on the starting place when one is known; otherwise the camera is not
        // moved here.
        if (selectedLocation != null && getGoogleMapController() != null) {
            getGoogleMapController().moveCameraTo(selectedLocation);
        }
    }

    @Override
    public int getMapContainerId() {
        return R.id.map;
    }

    @Override
    protected void showLocationAddress(LatLng latLng) {
        selectedLocation = latLng;
        // Fallback text when only coordinates are known: five decimals with Locale.US, so the
        // separator is a dot; e.g. 40.712776, -74.005974 shows as "40.71278, -74.00597".
        favoritesAddressView.setAddress(String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude));
    }

    @Override
    protected String getCurrentAddress() {
        return favoritesAddressView.getFavoriteAddress();
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return null;
    }

    @Override
    public void setupMapListeners() {
        // The map's camera moves are followed by BaseMapActivity (showAddress / showLocationAddress).
    }

    @Override
    public void onServiceBoundsLoaded(ServiceAreaData response) {
        // Any place can be a favourite; the service area does not limit it.
    }

    /**
     * The map came to rest: its centre is the favourite's place (its address follows in
     * showAddress / showLocationAddress).
     */
    @Override
    public void onCameraIdle() {
        // Every camera stop, including the one after moving to a picked suggestion, replaces
        // selectedLocation with the map centre.
        if (googleMap != null) {
            selectedLocation = googleMap.getCameraPosition().target;
        }
    }

    /**
     * A place was picked on the map: the map zooms as asked.
     */
    @Override
    public void onZoomAction(ZoomAction action) {
        // NONE or a missing map does nothing; otherwise the camera animates one zoom step in or
        // out.
        if (googleMap == null || action == ZoomAction.NONE) {
            return;
        }
        googleMap.animateCamera(action == ZoomAction.ZOOM_IN ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
    }

    @Override
    public void showAddress(String address) {
        // Only the text changes here; selectedLocation is set separately by onCameraIdle or the
        // other handlers.
        favoritesAddressView.setAddress(address);
    }
}

package via.rider.controllers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.map.DropoffSuggestionsView;
import via.rider.frontend.entity.request.ManualSelectionParams;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.model.AddressModel;
import via.rider.repository.FavoritesAddressRepository;

/**
 * The drop-off suggestions panel of the map screen: shown once per pickup step, with a splash
 * until the first suggestions are in; a picked suggestion goes to the {@link Listener}.
 */
public class DropoffSuggestionsController {

    /**
     * Told which suggested drop-off the rider picked.
     */
    public interface Listener {
        void onDropoffSuggestionSelected(@NonNull AddressModel address);
    }

    /**
     * Moves the map's camera to a place.
     */
    public interface CameraMover {
        void moveTo(@NonNull LatLng latLng);
    }

    private final DropoffSuggestionsView view;
    @Nullable
    private Listener listener;
    /**
     * Only callers set this; reset clears it.
     */
    private boolean initialized;
    private boolean shown;
    @Nullable
    private LatLngBounds visibleBounds;
    @Nullable
    private ServicePolygon pickupPolygon;
    @Nullable
    private LatLng pickup;
    @Nullable
    private CameraMover cameraMover;
    @Nullable
    private String bookRideButtonText;

    public DropoffSuggestionsController(@NonNull DropoffSuggestionsView view) {
        this.view = view;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Shows the rider's saved places as drop-off suggestions for this pickup; when the pickup is
     * off screen the camera is brought back to it.
     */
    public void showSuggestions(@Nullable LatLngBounds visibleBounds, @Nullable ServicePolygon pickupPolygon,
                                @Nullable LatLng pickup, @Nullable CameraMover cameraMover) {
        // These are kept so showSuggestions(CameraMover), refresh and showSuggestionsIfNeeded can
        // redraw for the same pickup.
        this.visibleBounds = visibleBounds;
        this.pickupPolygon = pickupPolygon;
        this.pickup = pickup;
        this.cameraMover = cameraMover;
        showSuggestions(cameraMover);
    }

    /**
     * Shows the suggestions again for the pickup given last.
     */
    public void showSuggestions(@Nullable CameraMover cameraMover) {
        this.cameraMover = cameraMover;
        // The rows are rebuilt from the saved places on every show, so a refresh picks up changed
        // favourites.
        fillSuggestions();
        view.setVisibility(View.VISIBLE);
        // The splash goes away once rows are shown; only reset brings it back.
        view.setSplashVisible(false);
        view.setSuggestionsVisible(true);
        shown = true;
        // The camera moves only when the pickup and the bounds are both known and the pickup lies
        // outside them. Null bounds never move it.
        if (cameraMover != null && pickup != null && visibleBounds != null && !visibleBounds.contains(pickup)) {
            cameraMover.moveTo(pickup);
        }
    }

    /**
     * Suggestions for a pickup at the camera's centre, or at the pickup marker when there is one.
     */
    public void showDropoffSuggestions(@Nullable LatLng cameraTarget, @Nullable ServicePolygon pickupPolygon,
                                       @Nullable Marker pickupMarker, @Nullable CameraMover cameraMover) {
        // The bounds kept from the last show are reused here. The marker's position wins over the
        // camera target.
        showSuggestions(visibleBounds, pickupPolygon, pickupMarker != null ? pickupMarker.getPosition() : cameraTarget, cameraMover);
    }

    /**
     * Back on the screen with no drop-off chosen yet: the suggestions are shown for the pickup
     * given last, else for the rider's location.
     */
    public void showSuggestionsIfNeeded(@Nullable LatLng currentLocation, @Nullable ManualSelectionParams manualSelectionParams,
                                        @Nullable LatLng dropoff, @Nullable CameraMover cameraMover) {
        // Once a drop-off is chosen, the panel is left as it is.
        if (dropoff != null) {
            return;
        }
        // The pickup from the last show wins over the rider's location. If both are null the rows
        // still show, but the camera stays put.
        showSuggestions(visibleBounds, pickupPolygon, pickup != null ? pickup : currentLocation, cameraMover);
    }

    /**
     * Shows the suggestions again if they were up.
     */
    public void refresh() {
        if (shown) {
            showSuggestions(cameraMover);
        }
    }

    /**
     * After a failed booking the panel answers again and shows what it showed before.
     */
    public void restoreState() {
        setEnabled(true);
        refresh();
    }

    /**
     * The rider searched an address instead: the suggestions go away.
     */
    public void onAddressSearched() {
        hideSuggestions();
        // hideSuggestions alone leaves shown set. Clearing it keeps refresh from bringing the rows
        // back.
        shown = false;
    }

    /**
     * A new pickup step starts: the panel is set back to before its first show.
     */
    public void prepareForPickup() {
        reset();
    }

    /**
     * Forgets the pickup the suggestions were shown for.
     */
    public void clearRoute() {
        // shown and the camera mover are kept. A later refresh shows the rows without moving the
        // camera, since the pickup is null.
        pickup = null;
        pickupPolygon = null;
        visibleBounds = null;
    }

    @Nullable
    public ServicePolygon getPickupPolygon() {
        return pickupPolygon;
    }

    public void setBookRideButtonText(@Nullable String text) {
        bookRideButtonText = text;
    }

    @Nullable
    public String getBookRideButtonText() {
        return bookRideButtonText;
    }

    /**
     * One row per saved place with an address (home, work, then the others in saved order); a tap
     * hands the place to the listener.
     */
    private void fillSuggestions() {
        view.clearSuggestions();
        FavoritesAddressRepository repository = FavoritesAddressRepository.getInstance();
        List<AddressModel> places = new ArrayList<>();
        places.add(repository.getHomeFavorite());
        places.add(repository.getWorkFavorite());
        places.addAll(repository.getCustomFavoritesOrdered());
        for (AddressModel place : places) {
            // Home or work may be missing (null), and places without an address are left out.
            if (place == null || TextUtils.isEmpty(place.getDisplayAddress())) {
                continue;
            }
            TextView row = new TextView(view.getContext());
            // The row reads as name, comma, address, or the address alone when the place has no
            // name.
            row.setText(TextUtils.isEmpty(place.getName()) ? place.getDisplayAddress() : place.getName() + ", " + place.getDisplayAddress());
            row.setOnClickListener(v -> {
                // The listener is read at tap time, so a setListener after the rows were built
                // still gets the tap.
                if (listener != null) {
                    listener.onDropoffSuggestionSelected(place);
                }
            });
            view.addSuggestion(row);
        }
    }

    public void hideSplash() {
        view.setSplashVisible(false);
    }

    public void hideSuggestions() {
        view.setSuggestionsVisible(false);
    }

    public void resetSuggestions() {
        view.clearSuggestions();
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public int getHeight() {
        // A hidden panel, GONE or INVISIBLE, counts as zero height.
        return view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void disableViews() {
        setEnabled(false);
    }

    public void enableViews() {
        setEnabled(true);
    }

    /**
     * Back to before the first show: hidden, emptied, splash up again.
     */
    public void reset() {
        // shown is left as it was, so a refresh after reset shows the rows again.
        initialized = false;
        view.clearSuggestions();
        view.setSplashVisible(true);
        hide();
    }
}

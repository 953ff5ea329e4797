package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import dc.micro_transit.R;
import via.rider.bus.PlusOneManager;
import via.rider.components.map.MarkerView;
import via.rider.frontend.account.PlusOneType;
import via.rider.model.TripPointType;
import via.rider.repository.FeatureToggleRepository;

/**
 * The booking panel of the map screen: which step of the booking the rider is at (pickup, then
 * drop-off), the passenger count chosen for the ride, the pin in the map's centre
 * ({@link MarkerView}) and the visibility of the panel's parts. The pin shows only while the pin
 * of the current mode (pickup or drop-off) is visible, and follows the map padding so its tip
 * stays on the camera target.
 */
public class BookingController {

    /**
     * The step values are ordered: moveToStep clamps to pickup..proposal, so pickup must stay
     * lowest and proposal highest.
     */
    public static final int STEP_PICKUP = 0;
    public static final int STEP_DROPOFF = 1;
    public static final int STEP_PROPOSAL = 2;

    /**
     * Panel and details states, as BottomSheetBehavior numbers them.
     */
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;

    private final MarkerView markerView;

    private int currentStep = STEP_PICKUP;
    private TripPointType currentMode = TripPointType.PICKUP;
    private int passengerCount = 1;
    @Nullable
    private List<PlusOneType> passengerTypes;
    private final List<Marker> markers = new ArrayList<>();

    private int detailsState = STATE_COLLAPSED;
    private int panelState = STATE_COLLAPSED;
    private boolean loading;
    private boolean inServiceArea = true;
    private boolean buttonsEnabled = true;
    private boolean nearbyVehiclesLoaded;
    private boolean dropoffMarkerActive;

    private int visibility = View.VISIBLE;
    /**
     * These two, visibility and panelVisibility are the only fields updatePin reads to place the
     * pin.
     */
    private int pickupPinVisibility = View.VISIBLE;
    private int dropoffPinVisibility = View.GONE;
    private int pickupMarkerVisibility = View.GONE;
    private int dropoffMarkerVisibility = View.GONE;
    private int routeVisibility = View.GONE;
    private int etaVisibility = View.GONE;
    private int currentLocationVisibility = View.VISIBLE;
    private int passengersVisibility = View.VISIBLE;
    private int passengersButtonVisibility = View.VISIBLE;
    private int bubbleVisibility = View.VISIBLE;
    private int counterVisibility = View.VISIBLE;
    private int addButtonVisibility = View.VISIBLE;
    private int removeButtonVisibility = View.VISIBLE;
    private int topViewVisibility = View.VISIBLE;
    private int bottomViewVisibility = View.VISIBLE;
    /**
     * The panel starts invisible, so the pin stays hidden after onMapLoaded until
     * setPanelVisibility(VISIBLE).
     */
    private int panelVisibility = View.INVISIBLE;
    private int bookButtonVisibility = View.VISIBLE;

    public BookingController(@NonNull MarkerView markerView) {
        this.markerView = markerView;
        // The pin waits for the map (onMapLoaded).
        markerView.setVisibility(View.INVISIBLE);
    }

    // --- steps and mode ---

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Steps outside pickup..proposal are clamped to the nearest one. Pickup and drop-off steps
     * also switch the mode of the pin.
     */
    public void moveToStep(int step, boolean animate, boolean force) {
        // For example, -1 becomes 0 (pickup) and 5 becomes 2 (proposal).
        int target = Math.max(STEP_PICKUP, Math.min(STEP_PROPOSAL, step));
        // force redraws the current step; showStep always passes it.
        if (target == currentStep && !force) {
            return;
        }
        currentStep = target;
        // The proposal step leaves the mode as it was, so the pin keeps following the last mode's
        // pin visibility.
        if (target == STEP_PICKUP) {
            setCurrentMode(TripPointType.PICKUP);
        } else if (target == STEP_DROPOFF) {
            setCurrentMode(TripPointType.DROPOFF);
        }
        // A running fade is cancelled first, or it would go on writing alpha after the value set
        // below.
        markerView.animate().cancel();
        if (animate) {
            // The pin starts fully transparent so the 150 ms fade-in is seen.
            markerView.setAlpha(0f);
            markerView.animate().alpha(1f).setDuration(150L).start();
        } else {
            markerView.setAlpha(1f);
        }
    }

    public void showStep(int step) {
        moveToStep(step, false, true);
    }

    public boolean isPickupStep() {
        return currentStep == STEP_PICKUP;
    }

    public boolean isDropoffStep() {
        return currentStep == STEP_DROPOFF;
    }

    public void setCurrentMode(@NonNull TripPointType mode) {
        currentMode = mode;
        updatePin();
    }

    public boolean isPickupMode() {
        return TripPointType.PICKUP.equals(currentMode);
    }

    public boolean isDropoffMode() {
        return TripPointType.DROPOFF.equals(currentMode);
    }

    /**
     * After a cancellation: the passenger count the next booking starts from (the new count of a
     * rebook, otherwise one).
     */
    public void updateState(int passengersCount) {
        setPassengersCount(passengersCount);
    }

    // --- passengers ---

    public int getPassengersCount() {
        return passengerCount;
    }

    /**
     * Same as {@link #getPassengersCount()}.
     */
    public int getPassengerCount() {
        return passengerCount;
    }

    /**
     * A count below one is raised to one.
     */
    public void setPassengersCount(int count) {
        // For example, 0 or -2 become 1. There is no upper bound here; canAddPassenger checks the
        // maximum.
        passengerCount = Math.max(1, count);
    }

    /**
     * Same as {@link #setPassengersCount(int)}.
     */
    public void setPassengerCount(int count) {
        setPassengersCount(count);
    }

    /**
     * The count becomes the number of passengers the types add up to (at least one).
     */
    public void setPassengersCount(@Nullable List<PlusOneType> types) {
        setPassengerTypes(types);
    }

    public void setPassengerTypes(@Nullable List<PlusOneType> types) {
        passengerTypes = types;
        setPassengersCount(PlusOneManager.countPassengers(types));
    }

    public boolean canAddPassenger() {
        // The limit is read from a new repository on each call and is not cached here.
        return passengerCount < new FeatureToggleRepository(markerView.getContext()).getMaxAllowedPassengersCount();
    }

    public boolean canRemovePassenger() {
        return passengerCount > 1;
    }

    /**
     * "1 passenger", "3 passengers".
     */
    public String getPassengersText() {
        // The count is passed twice: once to pick the plural form and once as the format argument.
        return markerView.getResources().getQuantityString(R.plurals.numberOfPassengers, passengerCount, passengerCount);
    }

    // --- loading ---

    public void startLoading() {
        loading = true;
    }

    public void stopLoading() {
        loading = false;
    }

    public void showProgress() {
        startLoading();
    }

    public void hideProgress() {
        stopLoading();
    }

    // --- panel ---

    public void setPanelState(int state) {
        panelState = state;
    }

    public void collapsePanel() {
        // The details close too, which ends any open address search (isPickupSearchActive and
        // isDropoffSearchActive).
        panelState = STATE_COLLAPSED;
        detailsState = STATE_COLLAPSED;
    }

    public void setDetailsState(int state) {
        detailsState = state;
    }

    public boolean isDetailsOpen() {
        return detailsState == STATE_EXPANDED;
    }

    /**
     * The address search of a stop is open while the details are open in that stop's mode.
     */
    public boolean isPickupSearchActive() {
        return isDetailsOpen() && isPickupMode();
    }

    public boolean isDropoffSearchActive() {
        return isDetailsOpen() && isDropoffMode();
    }

    public void setServiceAreaState(boolean inServiceArea) {
        this.inServiceArea = inServiceArea;
    }

    public void setButtonsEnabled(boolean enabled) {
        buttonsEnabled = enabled;
        // The pin's enabled state follows the buttons.
        markerView.setEnabled(enabled);
    }

    // --- map ---

    public void onMapLoaded() {
        updatePin();
    }

    /**
     * The markers this panel put on the map; clearMarkers removes them. Null clears the list
     * without touching the map.
     */
    public void setMarkers(@Nullable List<Marker> markers) {
        // The markers are copied into this controller's own list, so later changes to the caller's
        // list leave it alone.
        this.markers.clear();
        if (markers != null) {
            this.markers.addAll(markers);
        }
    }

    public void clearMarkers() {
        for (Marker marker : markers) {
            // Each marker is taken off the map. The list is emptied afterwards, so a second call
            // removes nothing.
            marker.remove();
        }
        markers.clear();
    }

    public void onNearbyVehiclesResult(boolean success) {
        nearbyVehiclesLoaded = success;
    }

    /**
     * Keeps the pin's tip on the camera target, which map padding moves by half the difference
     * between the top and bottom padding.
     */
    public void setPadding(int top, int bottom) {
        // For example, top 200 and bottom 600 give -200: the pin moves up 200 px, as the padded
        // centre does.
        markerView.setTranslationY((top - bottom) / 2f);
    }

    // --- visibility ---

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        updatePin();
    }

    public void setPickupPinVisibility(int visibility) {
        pickupPinVisibility = visibility;
        updatePin();
    }

    public void setDropoffPinVisibility(int visibility) {
        dropoffPinVisibility = visibility;
        updatePin();
    }

    public void setPickupMarkerVisibility(int visibility) {
        pickupMarkerVisibility = visibility;
    }

    public void setDropoffMarkerVisibility(int visibility) {
        dropoffMarkerVisibility = visibility;
    }

    public void setDropoffMarkerActive(boolean active) {
        dropoffMarkerActive = active;
    }

    public void setRouteVisibility(int visibility) {
        routeVisibility = visibility;
    }

    public void setEtaVisibility(int visibility) {
        etaVisibility = visibility;
    }

    public void setCurrentLocationVisibility(int visibility) {
        currentLocationVisibility = visibility;
    }

    public void setPassengersVisibility(int visibility) {
        passengersVisibility = visibility;
    }

    public void setPassengersButtonVisibility(int visibility) {
        passengersButtonVisibility = visibility;
    }

    public void setBubbleVisibility(int visibility) {
        bubbleVisibility = visibility;
    }

    public void setCounterVisibility(int visibility) {
        counterVisibility = visibility;
    }

    public void setAddButtonVisibility(int visibility) {
        addButtonVisibility = visibility;
    }

    public void setRemoveButtonVisibility(int visibility) {
        removeButtonVisibility = visibility;
    }

    public void setTopViewVisibility(int visibility) {
        topViewVisibility = visibility;
    }

    public void setBottomViewVisibility(int visibility) {
        bottomViewVisibility = visibility;
    }

    public void setPanelVisibility(int visibility) {
        panelVisibility = visibility;
        updatePin();
    }

    public void setBookButtonVisibility(int visibility) {
        bookButtonVisibility = visibility;
    }

    /**
     * The pin shows while the panel and the pin of the current mode are visible.
     */
    private void updatePin() {
        int pinVisibility = isDropoffMode() ? dropoffPinVisibility : pickupPinVisibility;
        boolean shown = visibility == View.VISIBLE && panelVisibility == View.VISIBLE && pinVisibility == View.VISIBLE;
        // A hidden pin is GONE only when its own visibility is GONE, and INVISIBLE otherwise. For
        // example, pickup pin VISIBLE with the panel INVISIBLE gives INVISIBLE.
        markerView.setVisibility(shown ? View.VISIBLE : (pinVisibility == View.GONE ? View.GONE : View.INVISIBLE));
    }
}

package via.rider.controllers.map;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import via.rider.controllers.ShuttleRouteListener;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.frontend.ride.model.RideSupplier;

/**
 * Shows the vehicle of a proposal that is not a Via van (a shuttle, a taxi) at the proposal's
 * pickup, and frames the proposal's route from pickup to destination.
 */
public class ShuttleController extends BaseMapController {

    /**
     * The marker controller the vehicle was last put on, so resetShuttle can hide it there.
     */
    @Nullable
    private MarkerController shownOn;

    public ShuttleController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        super(activity, googleMap);
    }

    /**
     * The vehicle at the presenter's pickup.
     */
    public void showShuttle(@NonNull SuggestedProposalPresenter presenter, @NonNull MarkerController markerController,
                            @Nullable RideSupplier supplier) {
        // Without a pickup the origin is used; with neither, nothing is drawn and the previous
        // marker controller is kept.
        LatLng pickup = presenter.getPickupLatLng() != null ? presenter.getPickupLatLng() : presenter.getOriginLatLng();
        if (pickup != null) {
            markerController.showCarMarker(pickup, supplier, false);
            shownOn = markerController;
        }
    }

    /**
     * The vehicle at the given place, with the camera on it at the given zoom.
     */
    public void showShuttleAt(@NonNull LatLng latLng, @Nullable RideSupplier rideSupplier, int zoomLevel,
                              @NonNull SuggestedProposalPresenter presenter, @NonNull MarkerController markerController) {
        markerController.showCarMarker(latLng, rideSupplier, true);
        shownOn = markerController;
        // The marker is shown even without an enabled map; only the camera move is skipped.
        if (googleMap != null && isMapEnabled()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }
    }

    /**
     * The vehicle at the pickup and the camera on the way from the pickup to the destination;
     * the listener is told once the camera got there (at once without both ends).
     */
    public void showShuttleRoute(boolean animate, @Nullable RideSupplier rideSupplier, int zoomLevel,
                                 @NonNull SuggestedProposalPresenter presenter, @NonNull MarkerController markerController,
                                 @Nullable final ShuttleRouteListener listener) {
        showShuttle(presenter, markerController, rideSupplier);
        LatLng from = presenter.getPickupLatLng() != null ? presenter.getPickupLatLng() : presenter.getOriginLatLng();
        LatLng to = presenter.getDestinationLatLng();
        // The listener is still told when an end is missing, so callers never wait forever; the
        // camera goes to the start alone when it is known.
        if (googleMap == null || from == null || to == null) {
            if (googleMap != null && from != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(from, zoomLevel));
            }
            if (listener != null) {
                listener.onShuttleRouteShown();
            }
            return;
        }
        // Padding is an eighth of the screen width; on a 1080 px wide screen that is 135 px on
        // each side.
        int padding = getResources().getDisplayMetrics().widthPixels / 8;
        LatLngBounds bounds = new LatLngBounds.Builder().include(from).include(to).build();
        if (!animate) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            if (listener != null) {
                listener.onShuttleRouteShown();
            }
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onShuttleRouteShown();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled animation also tells the listener, so it hears exactly once either
                // way.
                if (listener != null) {
                    listener.onShuttleRouteShown();
                }
            }
        });
    }

    public void resetShuttle() {
        if (shownOn != null) {
            shownOn.hideCarMarker();
            shownOn = null;
        }
    }
}

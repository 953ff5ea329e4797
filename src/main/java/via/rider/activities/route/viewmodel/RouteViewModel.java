package via.rider.activities.route.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import retrofit2.Call;

import dc.micro_transit.R;
import via.rider.activities.ho.data.WalkingRoutesHolder;
import via.rider.frontend.entity.route.RouteRequest;
import via.rider.frontend.response.RoutesResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.RouteEndpoints;

/**
 * The rider's walking routes of the current booking on the map screen: the routes themselves
 * (observable, see {@link WalkingRoutesHolder}), whether the walk from the drop-off to the final
 * destination is wanted ({@link RouteState}) and the provider that fetches walking directions
 * ({@link RouteProvider}). Lives as long as the screen, across configuration changes.
 */
public class RouteViewModel extends ViewModel {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RouteViewModel.class);

    private final WalkingRoutesHolder walkingRoutes = new WalkingRoutesHolder();
    private final RouteState routeState = new RouteState();
    /**
     * RouteProvider is an inner class, so it works on this view model's walkingRoutes and
     * routeState.
     */
    private final RouteProvider routeProvider = new RouteProvider();

    public WalkingRoutesHolder getWalkingRoutes() {
        return walkingRoutes;
    }

    public RouteState getRouteState() {
        return routeState;
    }

    public RouteProvider getRouteProvider() {
        return routeProvider;
    }

    /**
     * Whether the current ride wants the walk from the drop-off to the destination shown.
     */
    public static class RouteState {
        private boolean walkToDestination;

        public void setWalkToDestination(boolean walkToDestination) {
            this.walkToDestination = walkToDestination;
        }

        public boolean isWalkToDestination() {
            return walkToDestination;
        }
    }

    /**
     * Fetches walking directions between the two ends of a {@link RouteRequest} and puts the
     * result into the walking routes: the walk to the pickup, or the walk from the drop-off to
     * the destination. A failed request leaves the routes as they were.
     */
    public class RouteProvider {

        /**
         * The drop-off walk is fetched only while the ride wants it shown.
         */
        public boolean isEnabled() {
            // Only reports the state; requestRoute does not check it, so callers must.
            return routeState.isWalkToDestination();
        }

        /**
         * From the drop-off to the final destination.
         */
        public void requestRoute(@NonNull Context context, @NonNull RouteRequest request) {
            // Does not check isEnabled; callers decide whether the drop-off walk is wanted.
            requestDirections(context, request, walkingRoutes::setDropoffRoute);
        }

        /**
         * From the rider's location to the pickup.
         */
        public void requestWalkingRoute(@NonNull Context context, @NonNull RouteRequest request) {
            requestDirections(context, request, walkingRoutes::setPickupRoute);
        }

        private void requestDirections(@NonNull Context context, @NonNull RouteRequest request,
                                       @NonNull Consumer<RouteEndpoints> target) {
            // The Maps API key is read from resources on every request.
            String apiKey = context.getString(R.string.string_google_maps_api_key);
            // On success the request and response become one RouteEndpoints handed to the given
            // setter. On failure the error is only logged and the earlier route stays.
            new BaseRequest<RoutesResponse, RouteRequest>(request,
                    response -> target.accept(new RouteEndpoints(request, response)),
                    error -> LOGGER.error("Walking directions failed: " + error.getMessage())) {
                @Override
                protected Call<RoutesResponse> createCall() {
                    // Origin and destination go as "lat,lng" strings, see toQuery.
                    return getGoogleApi().getDirections(toQuery(request.getOrigin()), toQuery(request.getDestination()), apiKey);
                }
            }.send();
        }
    }

    private static String toQuery(LatLng latLng) {
        // Locale.US forces a dot as decimal separator, which keeps the comma unambiguous between
        // latitude and longitude. For example, 32.08 and 34.78 give "32.080000,34.780000" (six
        // decimals from %f).
        return String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude);
    }
}

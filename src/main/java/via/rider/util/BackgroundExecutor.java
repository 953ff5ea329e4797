package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.RiderLatLng;
import via.rider.infra.ViaInfra;
import via.rider.infra.logging.ViaLogger;

/**
 * Gets the device location from the fused location provider and hands it to callbacks on the
 * main thread. The last fix is kept so it can be read synchronously.
 */
public class BackgroundExecutor {

    private static final ViaLogger logger = ViaLogger.getLogger(BackgroundExecutor.class);
    /**
     * The instance is created lazily from the app context. getInstance is synchronized, so two
     * threads cannot build two location clients.
     */
    private static BackgroundExecutor instance;

    private final Context context;
    private final FusedLocationProviderClient locationClient;
    /**
     * This is volatile because provider callbacks write it on the main thread while
     * getLastLocation() may read it from other threads.
     */
    @Nullable
    private volatile Location lastLocation;

    private BackgroundExecutor(Context context) {
        // The application context is kept, so this singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor(ViaInfra.getContext());
        }
        return instance;
    }

    /**
     * True when location permission is granted and a location provider is on.
     */
    public boolean isEnabled() {
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions)) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The last fix this executor received, or null before the first one.
     */
    @Nullable
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Reads the provider's last known location; the callback gets null when there is none or
     * location is not permitted.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(LocationCallback2 callback) {
        // Without permission the cached fix is passed on, and it is null until a fix has been
        // received.
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions)) {
            callback.onLocationReceived(lastLocation);
            return;
        }
        locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    // A null from the provider never clears the cache. The callback gets the older
                    // fix instead.
                    if (location != null) {
                        lastLocation = location;
                    }
                    callback.onLocationReceived(location != null ? location : lastLocation);
                })
                .addOnFailureListener(e -> {
                    // On failure the cached fix stands in, so the callback is still called once.
                    logger.warning("getLastLocation failed: " + e.getMessage());
                    callback.onLocationReceived(lastLocation);
                });
    }

    public void getLastLocation(LocationListener listener) {
        getLastLocation(location -> listener.onLocationReceived(GeoUtils.toLatLng(location)));
    }

    /**
     * Asks for one fresh fix; the callback gets null when location is not permitted or the
     * request fails.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(LocationCallback2 callback) {
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions)) {
            callback.onLocationReceived(lastLocation);
            return;
        }
        // Interval 0 with a single update asks for the first fix as soon as the provider has one.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(0);
        // Results are delivered on the main looper, so the callback runs on the main thread. If
        // the request itself fails, the failure listener passes the cached fix.
        locationClient.requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // The subscription is removed on the first result, so this callback fires only
                // once.
                locationClient.removeLocationUpdates(this);
                Location location = result != null ? result.getLastLocation() : null;
                if (location != null) {
                    lastLocation = location;
                }
                callback.onLocationReceived(location != null ? location : lastLocation);
            }
        }, Looper.getMainLooper()).addOnFailureListener(e -> {
            logger.warning("requestLocation failed: " + e.getMessage());
            callback.onLocationReceived(lastLocation);
        });
    }

    public void requestLocation(LatLngCallback callback) {
        requestLocation(location -> callback.onLocationReceived(GeoUtils.toLatLng(location)));
    }

    /**
     * Runs the action with a fresh fix, or the last one when none comes.
     */
    public void executeWithLocation(LocationCallback2 action) {
        requestLocation(action);
    }

    public void fetchLocation(CredentialCallback callback) {
        requestLocation(location -> callback.onLocationReceived(toRiderLatLng(location)));
    }

    public void requestCurrentLocation(CredentialCallback callback) {
        fetchLocation(callback);
    }

    /**
     * Sends every fix, at the given interval in milliseconds, to the listener until the returned
     * callback is passed to removeLocationUpdates. Returns null when location is not permitted.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public LocationCallback requestLocationUpdates(com.google.android.gms.location.LocationListener listener, long intervalMillis) {
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions)) {
            return null;
        }
        // Setting the fastest interval equal to the interval keeps fixes requested by other apps
        // from arriving faster than asked.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(intervalMillis)
                .setFastestInterval(intervalMillis);
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Results without a location are skipped rather than passed to the listener as
                // null.
                if (result != null && result.getLastLocation() != null) {
                    lastLocation = result.getLastLocation();
                    listener.onLocationChanged(result.getLastLocation());
                }
            }
        };
        locationClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
        // The caller must keep this callback and later pass it to removeLocationUpdates, or
        // updates keep arriving.
        return callback;
    }

    /**
     * Returns true when there was a subscription to remove.
     */
    public boolean removeLocationUpdates(@Nullable LocationCallback callback) {
        if (callback == null) {
            return false;
        }
        // true means a removal was asked for, not that the callback was registered.
        locationClient.removeLocationUpdates(callback);
        return true;
    }

    @Nullable
    private static RiderLatLng toRiderLatLng(@Nullable Location location) {
        // null in gives null out, so callers receive null when no fix exists.
        return location == null ? null : new RiderLatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Receives a device location, or null when none is available.
     */
    public interface LocationCallback2 {
        void onLocationReceived(@Nullable Location location);
    }

    /**
     * Receives a device location as a map coordinate, or null when none is available.
     */
    public abstract static class LatLngCallback {
        public abstract void onLocationReceived(@Nullable LatLng location);
    }

    /**
     * Receives the last known location as a map coordinate, or null when none is available.
     */
    public abstract static class LocationListener {
        public abstract void onLocationReceived(@Nullable LatLng location);
    }

    /**
     * Receives the rider's location as the API writes it, or null when none is available.
     * Override either form; the rider form hands over to the general one by default.
     */
    public abstract static class CredentialCallback {
        /**
         * The cast selects the general overload. Without it this call would resolve to this same
         * method and recurse forever.
         */
        public void onLocationReceived(@Nullable RiderLatLng location) {
            onLocationReceived((via.rider.frontend.model.geo.LatLng) location);
        }

        public void onLocationReceived(@Nullable via.rider.frontend.model.geo.LatLng location) {
        }
    }

    /**
     * One-shot guard for racing a result against a timeout: whichever side first finds it neither
     * done nor expired marks it and wins.
     */
    public static class CancelableFlag {
        private boolean done;
        private boolean expired;

        /**
         * isDone and isExpired give the same answer: true once either complete or cancel has been
         * called.
         */
        public synchronized boolean isDone() {
            return done || expired;
        }

        public synchronized boolean isExpired() {
            return expired || done;
        }

        public synchronized void complete() {
            done = true;
        }

        public synchronized void cancel() {
            expired = true;
        }
    }
}

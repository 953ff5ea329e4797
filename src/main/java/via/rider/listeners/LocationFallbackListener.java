package via.rider.listeners;

import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the device location, or null when it did not come in time.
 */
public interface LocationFallbackListener {

    /**
     * latLng is null when no location came in time, so check it before use.
     */
    void onLocationResult(LatLng latLng);
}

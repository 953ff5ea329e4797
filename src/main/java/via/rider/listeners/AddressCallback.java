package via.rider.listeners;

import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;

/**
 * Receives a location (may be null).
 */
public interface AddressCallback {

    /**
     * Null when no location was available; implementers must check for it.
     */
    void onLocation(@Nullable LatLng latLng);
}

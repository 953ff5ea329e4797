package via.rider.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the location an address was geocoded to, or null.
 */
public interface GeocodeCallback {

    void onLocationResolved(LatLng latLng);
}

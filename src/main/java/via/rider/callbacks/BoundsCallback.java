/*
 * Receives map bounds: a non-null center location with zoom, plus optional northeast and southwest
 * corners that may be null.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.LocationWithZoom;

public interface BoundsCallback {
    void onBoundsChanged(@NonNull LocationWithZoom centerLocation,
                            @Nullable LatLng northeast,
                            @Nullable LatLng southwest);
}

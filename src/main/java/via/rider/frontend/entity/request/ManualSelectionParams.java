package via.rider.frontend.entity.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.geo.LocationType;

/**
 * What a manual-selection whitelist lookup needs: the service polygon the chosen point lies in,
 * whether the point is a pickup or a drop-off, the chosen point and the rider's location.
 */
public class ManualSelectionParams {

    /**
     * All fields are final, so the parameters of a lookup cannot change after it is built.
     */
    private final int polygonId;
    private final LocationType locationType;
    private final LatLng location;
    /**
     * May be null; only locationType and location are marked non-null. Readers must check it
     * before use.
     */
    @Nullable
    private final LatLng currentLocation;

    public ManualSelectionParams(int polygonId, @NonNull LocationType locationType, @NonNull LatLng location,
                                 @Nullable LatLng currentLocation) {
        this.polygonId = polygonId;
        this.locationType = locationType;
        this.location = location;
        this.currentLocation = currentLocation;
    }

    public int getPolygonId() {
        return polygonId;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public LatLng getLocation() {
        return location;
    }

    @Nullable
    public LatLng getCurrentLocation() {
        return currentLocation;
    }
}

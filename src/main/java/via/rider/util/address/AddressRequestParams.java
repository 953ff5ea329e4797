package via.rider.util.address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.AddressResultCallback;
import via.rider.model.StopType;

/**
 * A request to name the address at a location for one stop.
 */
public class AddressRequestParams {
    /**
     * Values are stored as given, without null checks, and never change after construction.
     */
    private final LatLng location;
    private final StopType requestSource;
    private final boolean polygonSelection;
    private final AddressResultCallback callback;

    /**
     * @param polygonSelection true when the location was picked inside a selectable polygon, so
     *                         the shown text is used as is instead of resolving the address
     */
    public AddressRequestParams(LatLng location, StopType requestSource, boolean polygonSelection,
                                AddressResultCallback callback) {
        this.location = location;
        this.requestSource = requestSource;
        this.polygonSelection = polygonSelection;
        this.callback = callback;
    }

    public LatLng getLocation() {
        return location;
    }

    public StopType getRequestSource() {
        return requestSource;
    }

    public boolean isPolygonSelection() {
        return polygonSelection;
    }

    public AddressResultCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // The callback is left out, so logging a request prints only its data.
        return "AddressRequestParams{location=" + location + ", requestSource=" + requestSource
                + ", polygonSelection=" + polygonSelection + "}";
    }
}

/*
 * Maps each map marker kind to a default drawable resource, exposed through getDefaultRes. Each
 * constant pairs only a name with a resource and has no other behavior.
 */
package via.rider.config;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

public enum MarkerIconType {
    DESTINATION_PIN(R.drawable.marker_destination),
    ORIGIN_PIN(R.drawable.marker_origin),

    MARKER_DISABLED(R.drawable.marker_disabled),
    PICKUP_MARKER(R.drawable.pickup_marker), DROPOFF_MARKER(R.drawable.dropoff_marker),
    VIA_EXPRESS_MARKER(R.drawable.via_express_marker),
    VIA_EXPRESS_DROPOFF_MARKER(R.drawable.via_express_dropoff_marker),
    SHARED_TAXI_MARKER(R.drawable.shared_taxi_marker),
    MARKER_ORIGIN_TAXI(R.drawable.marker_origin_taxi),

    /**
     * TAXI_VAN_MARKER uses the taxi_marker drawable, not a van-specific one.
     */
    VAN_MARKER(R.drawable.van_marker), TAXI_VAN_MARKER(R.drawable.taxi_marker),

    PUBLIC_TRANSPORT_VAN_ICON(R.drawable.van_pt_marker), APP_LOGO(R.drawable.ic_logo),

    PUBLIC_TRANSPORT_MARKER(R.drawable.public_transport_marker);

    /**
     * Set once by the constructor for each constant, and returned unchanged by getDefaultRes.
     */
    private @DrawableRes
    int defaultRes;

    MarkerIconType(@DrawableRes int defaultResId) {
        this.defaultRes = defaultResId;
    }

    public int getDefaultRes() {
        return defaultRes;
    }
}

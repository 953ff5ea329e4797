/*
 * Receives the result of geocoding a proposal deeplink's origin address. It stores an origin on
 * the deeplink, marks the proposal seen and hands the deeplink to the activity for processing.
 */
package via.rider.activities;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.AddressCallback;
import via.rider.util.GeoUtils;

class LocationCallback2 implements AddressCallback {

    private final ProposalDeeplinkListener listener;

    LocationCallback2(ProposalDeeplinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocation(@Nullable LatLng originLatLng) {

        ProposalDeeplinkListener outerListener = listener;
        // A null geocode result falls back to the activity's last known location, so processing
        // still gets an origin.
        outerListener.deeplink.setOriginLatLng(originLatLng != null ?
                originLatLng : // Found
                GeoUtils.toLatLng(outerListener.activity.getLastLocation())); // Fallback
        listener.deeplink.setProposalSeen(true);
        listener.activity.processProposalDeeplink(listener.deeplink);
    }
}

/*
 * Runs when the wait for a location ends for a proposal deeplink that has no origin. It sets the
 * deeplink's origin from the activity's last location and then processes the deeplink.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.LocationFallbackListener;
import via.rider.util.GeoUtils;

class LocationFallbackCallback implements LocationFallbackListener {

    private final ProposalDeeplinkListener listener;

    LocationFallbackCallback(ProposalDeeplinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationResult(LatLng latLng) {
        listener.deeplink.setOriginLatLng(GeoUtils.toLatLng(listener.activity.getLastLocation()));
        listener.activity.processProposalDeeplink(listener.deeplink);
    }
}

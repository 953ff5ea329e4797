/*
 * Once service polygons are received, resolves the origin of a proposal deeplink and passes the
 * deeplink to the activity's processProposalDeeplink. An origin coordinate is used directly.
 * Otherwise the origin address is geocoded through LocationCallback2, and failing that it waits
 * for a location through LocationFallbackCallback. Both callbacks read this listener's activity
 * and deeplink fields.
 */
package via.rider.activities;

import android.text.TextUtils;

import java.util.List;

import via.rider.frontend.geo.ServicePolygon;
import via.rider.model.ProposalDeeplink;

class ProposalDeeplinkListener implements BaseMapActivity.ServiceBoundsListener {

    final MapActivity activity;
    final ProposalDeeplink deeplink;

    ProposalDeeplinkListener(MapActivity activity, ProposalDeeplink deeplink) {
        this.activity = activity;
        this.deeplink = deeplink;
    }

    @Override
    public void onPolygonsReceived(List<ServicePolygon> result) {
        if (deeplink.getOriginLatLng() != null) {
            activity.processProposalDeeplink(deeplink);
        } else if(!TextUtils.isEmpty(deeplink.getOriginAddress())) {
            activity.geocodeAddress(deeplink.getOriginAddress(), new LocationCallback2(this));
        } else {
            // No origin in the deeplink: wait up to 5 seconds for a location
            activity. waitForLocation(new LocationFallbackCallback(this), 5000);
        }
    }
}

/*
 * Builds the analytics parameters for booking from the map activity's current proposal. Flow, cost
 * and currency are always set. Original cost and walking distance are added only when the selected
 * proposal's ride info provides them. The source is either kiosk or NULL.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.ride.model.RideInfo;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.bus.AppConfig;

class RideAnalyticsParams extends HashMap<String, String> {
    final MapActivity activity;
    final String flow;

    RideAnalyticsParams(MapActivity activity, String flow) {
        this.activity = activity;
        this.flow = flow;
        put("flow", flow);
        // The ride cost of the proposal being booked, in dollars (set by startBraintreeBooking).
        put("ride_cost", String.valueOf(activity.rideValue));
        put("ride_cost_currency", activity.currencyCode);

        // The proposal is looked up by the activity's proposalId; if the chain yields nothing,
        // both optional entries are left out.
        Optional optProposal = ObjectUtils.resolve(() ->
                activity.proposalController.getProposalById(activity.proposalId).getProposal().getRideInfo());
        if (optProposal.isPresent()) {
            RideInfo rideInfo = (RideInfo) optProposal.get();
            Optional optPrice = ObjectUtils.resolve(() ->
                    rideInfo.getOriginalPrice().intValue() / 100.0);
            if (optPrice.isPresent())
                put("original_ride_cost", String.valueOf(optPrice.get()));

            Optional optDist = ObjectUtils.resolve(() ->
                    rideInfo.getPickup().getWalkingDistanceInMeters());
            if (optDist.isPresent())
                put("walking_distance", String.valueOf(optDist.get()));
        }
        put("source", AppConfig.KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");
    }
}

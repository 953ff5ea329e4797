/*
 * String map holding the map activity's ride id and the fixed phase set_pu_do; a missing ride id
 * is stored as the text "null".
 */
package via.rider.activities;

import java.util.HashMap;

class RideParamsMap extends HashMap<String, String> {

    final MapActivity activity;

    RideParamsMap(MapActivity activity) {
    	super();
        this.activity = activity;
        put("ride_id", String.valueOf(activity.rideRepository.getRideId().orElse(null)));
        put("phase", "set_pu_do");
    }

}

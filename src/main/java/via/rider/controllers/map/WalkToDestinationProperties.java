/*
 * Analytics property map for the walk-to-destination impression, filled at construction with the
 * drawer's path length and a fixed threshold of 30.0.
 */
package via.rider.controllers.map;

import java.util.HashMap;

class WalkToDestinationProperties extends HashMap<String, String> {

    final WalkToDestinationPath walkToDestinationPath;

    WalkToDestinationProperties(WalkToDestinationPath walkToDestinationPath) {
        super();
        this.walkToDestinationPath = walkToDestinationPath;

        put("distance_meters", String.valueOf(this.walkToDestinationPath.length));
        put("threshold_distance", String.valueOf(30.0));
    }
}

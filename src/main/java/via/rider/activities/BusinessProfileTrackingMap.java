/*
 * Single-entry tracking map, also tagging profile_type as Business.
 */
package via.rider.activities;

import java.util.HashMap;

class BusinessProfileTrackingMap extends HashMap<String, String> {
    BusinessProfileTrackingMap(AddProfileActivity activity) { put("profile_type","Business"); }
}

/*
 * Single-entry analytics parameter map tagging profile_type as Business.
 */
package via.rider.activities;

import java.util.HashMap;

class BusinessProfileAnalyticsMap extends HashMap<String, String> {
    BusinessProfileAnalyticsMap(AddProfileActivity activity) { put("profile_type", "Business"); }
}

/*
 * Single-entry event parameter map that tags profile_type as Business.
 */
package via.rider.activities;

import java.util.HashMap;

class BusinessProfileEventParams extends HashMap<String, String> {
    BusinessProfileEventParams(AddProfileActivity activity) { put("profile_type", "Business"); }
}

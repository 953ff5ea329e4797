/*
 * A string map holding one entry that marks the profile type as Business.
 */
package via.rider.activities;

import java.util.HashMap;

class BusinessProfileTypeMap extends HashMap<String, String> {
    BusinessProfileTypeMap(ChangePaymentMethodActivity changePaymentMethodActivity) {
        put("profile_type", "Business");
    }
}

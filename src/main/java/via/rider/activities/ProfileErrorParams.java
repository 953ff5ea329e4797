/*
 * Analytics map for a Business profile error. When an error is given, error_message holds its
 * frontend error, or else its message, or else the text NULL.
 */
package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.infra.frontend.error.APIError;

class ProfileErrorParams extends HashMap<String, String> {
    final APIError error;
    ProfileErrorParams(AddProfileActivity activity, APIError error) {
        this.error = error;
        put("profile_type", "Business");
        if (error != null) {
            String errorText;
            // Example: an empty frontend error with an empty message gives NULL.
            if (TextUtils.isEmpty(error.getFrontendError())) {
                errorText = TextUtils.isEmpty(error.getMessage()) ? "NULL" : error.getMessage();
            } else {
                errorText = error.getFrontendError();
            }
            put("error_message", errorText);
        }
    }
}

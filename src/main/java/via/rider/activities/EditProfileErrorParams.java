/*
 * Builds a string map for a profile error. profile_type is always Business. With a non-null error,
 * error_message is its frontend error, else its message, else the literal NULL.
 */
package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.infra.frontend.error.APIError;

class EditProfileErrorParams extends HashMap<String, String>
{
	final APIError error;

	EditProfileErrorParams(EditProfileActivity activity, APIError error)
	{
		this.error = error;
		put("profile_type", "Business");
		if (this.error != null)
			put("error_message", TextUtils.isEmpty(this.error.getFrontendError()) ?
					(TextUtils.isEmpty(this.error.getMessage()) ? "NULL" : this.error.getMessage()) : this.error.getFrontendError());
	}

}

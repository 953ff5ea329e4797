/*
 * A string map holding only profile_type mapped to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class EditProfileParams extends HashMap<String, String>
{
	EditProfileParams(EditProfileActivity activity)
	{
		put("profile_type", "Business");
	}
}

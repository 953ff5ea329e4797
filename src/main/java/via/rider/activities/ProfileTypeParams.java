/*
 * A string map created with the single entry profile_type mapped to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class ProfileTypeParams extends HashMap<String, String>
{
	ProfileTypeParams(ChangePaymentMethodActivity activity)
	{
		put("profile_type", "Business");
	}
} // ProfileTypeParams

/*
 * Builds a display name from the profile_user_name string resource, passing last name then first
 * name when the configuration's shouldSwapFirstLastNames flag is set, and first then last
 * otherwise.
 */
package via.rider.util;

import android.content.Context;

import dc.micro_transit.R;

import via.rider.frontend.account.AppFeatureFlags;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.repository.RiderConfigurationRepository;

public class UserNameFormatter {
    public static String formatUserName(Context context, RiderConfigurationRepository riderConfigurationRepository, PersonName personName) {
        AppFeatureFlags appFeatureFlags = riderConfigurationRepository.getAppConfigurationMap();

        String userNameFormattedString;
        // A null feature-flag map keeps the default order, first name then last name.
        if (appFeatureFlags != null && appFeatureFlags.shouldSwapFirstLastNames()) {
            userNameFormattedString = context.getString(R.string.profile_user_name, personName.getLastName(), personName.getFirstName());
        } else {
            userNameFormattedString = context.getString(R.string.profile_user_name, personName.getFirstName(), personName.getLastName());
        }
        return userNameFormattedString;
    }
}

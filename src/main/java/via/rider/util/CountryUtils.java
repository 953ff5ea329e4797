/*
 * Looks up a CountryInfo by ISO code or phone code by scanning the list from
 * CountryCodesLoader.loadCountryCodes, and returns AppConfig.LocationConfig.getCountry2() when no
 * entry matches. getCurrentCountry reads the SIM's ISO code, uses the network's ISO code when that
 * is empty, and resolves the result through findCountryByIso.
 */
package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import via.rider.bus.AppConfig;
import via.rider.config.CountryInfo;

public final class CountryUtils {

    public static CountryInfo findCountryByIso(Context context, String countryCodeIso) {
        for (CountryInfo countryInfo : CountryCodesLoader.loadCountryCodes(context)) {
            // The comparison ignores case, so a lowercase code such as "us" from TelephonyManager
            // still matches a stored "US"; a null argument matches nothing and falls through.
            if (countryInfo.getIso().equalsIgnoreCase(countryCodeIso)) {
                return countryInfo;
            }
        }
        // Unknown, empty or null codes all end here instead of returning null.
        return AppConfig.LocationConfig.getCountry2();
    }

    public static CountryInfo findCountryByPhoneCode(Context context, String countryCodePhone) {
        for (CountryInfo countryInfo : CountryCodesLoader.loadCountryCodes(context)) {
            if (countryInfo.getPhoneCode().equalsIgnoreCase(countryCodePhone)) {
                return countryInfo;
            }
        }
        return AppConfig.LocationConfig.getCountry2();
    }

    public static CountryInfo getCurrentCountry(Context context) {
        String countryIso;

        countryIso = getSimCountryIso2(context);
        // isEmpty is true for both null and "", so a device without a SIM country falls back to
        // the network country.
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = getNetworkCountryIso2(context);
        }

        return findCountryByIso(context, countryIso);
    }

    /**
     * Returns the digits of the given phone code prefixed with "+".
     */
    public static String formatPhoneNumber(String countryCodePhone) {
        // Every non-digit is stripped before the plus is added, so "1-868" becomes "+1868"; the
        // argument must not be null.
        return "+" + countryCodePhone.replaceAll("[^0-9]", "");
    }

    public static String getNetworkCountryIso2(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    }

    public static String getSimCountryIso2(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }
}

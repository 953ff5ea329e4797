package via.rider.util;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import via.rider.config.CountryInfo;

/**
 * The countries a phone number can belong to, with their English names and dialling codes (from
 * libphonenumber's region list), sorted by name. Built once and kept for the process.
 */
public class CountryCodesLoader {

    private static List<CountryInfo> countries;

    /**
     * Each country's flag is the mipmap named "&lt;iso in lower case&gt;_flag" (0 when the app has
     * no such flag).
     */
    public static synchronized List<CountryInfo> loadCountryCodes(Context context) {
        // The method is synchronized, so concurrent first calls build the list only once. Only
        // that first call uses the context.
        if (countries == null) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            List<CountryInfo> list = new ArrayList<>();
            for (String iso : phoneNumberUtil.getSupportedRegions()) {
                String name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
                String iconName = iso.toLowerCase(Locale.ENGLISH) + "_flag";
                // For example, "US" gives "+1" and the icon name "us_flag".
                CountryInfo countryInfo = new CountryInfo(name, iso, "+" + phoneNumberUtil.getCountryCodeForRegion(iso), iconName);
                // getIdentifier returns 0 when no such mipmap exists.
                countryInfo.setFlagResId(context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName()));
                list.add(countryInfo);
            }
            Collections.sort(list);
            // The list is unmodifiable because every caller shares the same cached instance.
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }
}

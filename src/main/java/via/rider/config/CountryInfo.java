/*
 * Holds a country's name, ISO code, phone code, and either a flag resource id or an icon name.
 * Jackson can build it from JSON through the annotated constructor, or code can build it directly.
 * Instances sort by name, ignoring case.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

public class CountryInfo implements Serializable, Comparable<CountryInfo> {
    private final String name;
    private final String iso;
    private final String phoneCode;
    private final String iconName;
    /**
     * Not final, so setFlagResId can assign the flag after construction. The JSON constructor
     * leaves it at 0.
     */
    private int mFlagResId;

    /**
     * Initiate CountryInfo from given values
     */
    public CountryInfo(String name, String iso, String phoneCode, int flagResId) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        // Instances built in code carry a resource id instead of an icon name, so iconName is null
        // here.
        this.iconName = null;
        mFlagResId = flagResId;
    }

    public int getFlagResId() {
        return mFlagResId;
    }

    @JsonProperty("icon_name")
    public String getIconName() {
        return iconName;
    }

    @JsonProperty("iso")
    public String getIso() {
        return iso;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("phone_code")
    public String getPhoneCode() {
        return phoneCode;
    }

    public void setFlagResId(int flagResId) {
        mFlagResId = flagResId;
    }

    @Override
    public int compareTo(CountryInfo countryInfo) {
        // Lowercases both names with the English locale, so the order does not shift with the
        // device locale. A plain compareTo puts "Zambia" before "algeria"; this puts "algeria"
        // first. A null name on either side throws a NullPointerException.
        return getName().toLowerCase(Locale.ENGLISH).compareTo(countryInfo.getName().toLowerCase(Locale.ENGLISH));
    }

    @JsonCreator
    public CountryInfo(@JsonProperty("name") String name, @JsonProperty("iso") String iso,
                       @JsonProperty("phone_code") String phoneCode,
                       @JsonProperty("icon_name") String iconName) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.iconName = iconName;
    }
}

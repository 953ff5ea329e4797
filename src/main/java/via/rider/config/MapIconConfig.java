/*
 * Holds map icon settings read from JSON. Jackson fills the final fields once through the
 * annotated constructor, and nothing changes them afterwards. Each getter carries the same
 * snake_case key as its constructor parameter, so an instance writes back out under the keys it
 * was read from. Four icon names are kept as plain strings, next to two boolean switches.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MapIconConfig implements Serializable {
    private final String iconNameSetPickupBG;
    private final String iconNameSetDropoffBG;
    private final String iconNameOOZ;
    private final String iconNameReassigning;
    private final boolean allowPaxChangeOutOfPolygon;
    private final boolean autoOpenSearchBarForDo;

    /**
     * Jackson passes the value of each named key to this constructor. With default settings, a key
     * missing from the JSON arrives as null for the four strings and as false for the two
     * primitive booleans.
     */
    @JsonCreator
    public MapIconConfig(@JsonProperty("icon_name_set_pu") String iconNameSetPickupBG,
                         @JsonProperty("icon_name_set_do") String iconNameSetDropoffBG,
                         @JsonProperty("icon_name_ooz") String iconNameOOZ,
                         @JsonProperty("icon_name_reassigning") String iconNameReassigning,
                         @JsonProperty("allow_pax_change_out_of_polygon") boolean allowPaxChangeOutOfPolygon,
                         @JsonProperty("auto_open_search_bar_for_do") boolean autoOpenSearchBarForDo) {
        this.iconNameSetPickupBG = iconNameSetPickupBG;
        this.iconNameSetDropoffBG = iconNameSetDropoffBG;
        this.iconNameOOZ = iconNameOOZ;
        this.iconNameReassigning = iconNameReassigning;
        this.allowPaxChangeOutOfPolygon = allowPaxChangeOutOfPolygon;
        this.autoOpenSearchBarForDo = autoOpenSearchBarForDo;
    }

    @JsonProperty("allow_pax_change_out_of_polygon")
    public boolean allowPaxChangeOutOfPolygon() {
        return allowPaxChangeOutOfPolygon;
    }

    @JsonProperty("auto_open_search_bar_for_do")
    public boolean autoOpenSearchBarForDo() {
        return autoOpenSearchBarForDo;
    }

    @JsonProperty("icon_name_ooz")
    public String getIconNameOOZ() {
        return iconNameOOZ;
    }

    @JsonProperty("icon_name_reassigning")
    public String getIconNameReassigning() {
        return iconNameReassigning;
    }

    /**
     * The getter name drops the BG suffix of its field but keeps the icon_name_set_do key, so the
     * JSON name is unaffected.
     */
    @JsonProperty("icon_name_set_do")
    public String getIconNameSetDropoff() {
        return iconNameSetDropoffBG;
    }

    /**
     * Same pattern as the dropoff getter, bound to the icon_name_set_pu key.
     */
    @JsonProperty("icon_name_set_pu")
    public String getIconNameSetPickup() {
        return iconNameSetPickupBG;
    }
}

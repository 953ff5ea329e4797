/*
 * Versioned menu for one city: the constructor stores the id, the version and the item list.
 * isValid checks that the id and version are present and that the version is not negative.
 */
package via.rider.frontend.account.menu;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MenuMetadata implements Serializable {

    private final Long cityId;
    private final Long version;
    private List<MenuItem> menuItems;

    public MenuMetadata(@JsonProperty("city_id") Long mCityId,
                        @JsonProperty("version") Long mVersion,
                        @JsonProperty("menu_items") List<MenuItem> mMenuItems) {
        this.cityId = mCityId;
        this.version = mVersion;
        this.menuItems = mMenuItems;

    }

    public Long getCityId() {
        return cityId;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * For example, cityId 7 with version 0 passes and version -1 fails. A null id or version fails
     * first, because && stops before the comparison can unbox null.
     */
    public boolean isValid() {
        return cityId != null && version != null && version >= 0;
    }

    @Override
    public String toString() {
        return "MenuMetadata{" +
                "cityId='" + cityId + '\'' +
                ", version='" + version + '\'' +
                ", menuItems=" + menuItems +
                '}';
    }
}

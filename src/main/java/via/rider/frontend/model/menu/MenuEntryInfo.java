/*
 * Holds one menu label from the "menu_name" key, or null if that key is absent. The class
 * implements Serializable and has a single String field.
 */
package via.rider.frontend.model.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Menu label for an account feature (promo codes, passes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuEntryInfo implements Serializable {
    private String menuName;

    @JsonCreator
    public MenuEntryInfo(@JsonProperty("menu_name") String menuName) {
        this.menuName = menuName;
    }

    @JsonProperty("menu_name")
    public String getMenuName() {
        return menuName;
    }
}

/*
 * URL and package name for a menu action, read from JSON by the constructor. The getters carry no
 * annotations, and toString prints both values in quotes.
 */
package via.rider.frontend.account.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ActionData implements Serializable {
    private String url;
    /**
     * Read from the "package_name" key; it stays null when that key is absent.
     */
    private String packageName;

    @JsonCreator
    public ActionData(@JsonProperty("url") String url,
                      @JsonProperty("package_name") String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ActionData{" +
                "url='" + url + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}

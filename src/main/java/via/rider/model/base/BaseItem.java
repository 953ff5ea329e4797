/*
 * Abstract base holding an enabled flag and an optional SupportAction location, both set once in
 * the constructor and then only readable.
 */
package via.rider.model.base;

import via.rider.frontend.entity.support.SupportAction;

public abstract class BaseItem {

    private boolean enabled;
    private SupportAction location;

    public BaseItem(boolean isEnabled, SupportAction location) {
        this.enabled = isEnabled;
        this.location = location;
    }

    public SupportAction getLocation() {
        return location;
    }

    public boolean isEnabled() {
        return enabled;
    }

}

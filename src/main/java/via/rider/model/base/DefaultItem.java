/*
 * Concrete BaseItem; the one-argument constructor builds an item with a null SupportAction
 * location.
 */
package via.rider.model.base;

import via.rider.frontend.entity.support.SupportAction;

public class DefaultItem extends BaseItem {
    public DefaultItem(boolean isEnabled, SupportAction location) {
        super(isEnabled, location);
    }

    public DefaultItem(boolean isEnabled) { super(isEnabled, null); }
}

package via.rider.listeners;

import via.rider.frontend.account.menu.MenuItem;
import via.rider.model.MenuItemType;

/**
 * Told which item of the side menu the rider picked (metadata may be null for built-in items).
 */
public interface DrawerItemSelectedListener {

    /**
     * metadata may be null, so check it before use.
     */
    void onDrawerItemSelected(MenuItemType type, MenuItem metadata);
}

package via.rider.fragments;

import java.util.Observable;

import via.rider.frontend.account.menu.MenuMetadata;

/**
 * Process-wide notifier for new menu metadata: observers added with addObserver (the drawer) get
 * the new MenuMetadata as the update argument.
 */
public class MenuMetadataObserver extends Observable {

    private static final MenuMetadataObserver instance = new MenuMetadataObserver();

    public static MenuMetadataObserver getInstance() {
        return instance;
    }

    public void onMenuMetadataUpdated(MenuMetadata menuMetadata) {
        // Without setChanged, notifyObservers does nothing; Observable clears the flag after each
        // notify, so it must be set every time.
        setChanged();
        notifyObservers(menuMetadata);
    }
}

/*
 * Opens the map's side menu in tests and clicks one of its items directly, without touch events.
 * press starts HomeActivity, builds the map from the intent it starts, and waits for the menu
 * configuration and for the item to appear; it then clicks the item found by a depth-first search.
 * The map is kept in a static field, so title reads the menu of the most recent press, and it
 * needs a press before it.
 */
package via.rider.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import dc.micro_transit.R;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.model.MenuItemType;
import via.rider.repository.RiderConfigurationRepository;

/** Starts the app for the stored rider, opens the map's side menu and clicks an item of its side menu, as the rider does. */
public final class Drawer {

    /** The map screen the last click started; its side menu stays as the rider left it. */
    private static MapActivity map;

    private Drawer() {
    }

    private static MenuItemView find(View view, MenuItemType type) {
        // Depth-first in child order; the first match is returned. Null means the item is not in
        // the tree yet, which the wait in press polls on.
        if (view instanceof MenuItemView && ((MenuItemView) view).getNavigationDrawerItem() == type) {
            return (MenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MenuItemView found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself, or (help centre item) its clickable inner container. */
    public static View clickable(View view) {
        // A clickable view or a leaf is returned as it is. Otherwise the first clickable
        // descendant is returned, depth-first, and if there is none the view itself.
        if (view.isClickable() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            // A non-clickable leaf comes back as itself, so it is skipped here.
            if (child.isClickable()) {
                return child;
            }
        }
        return view;
    }

    /** Clicks the menu item and returns the intent of the screen the map starts for it. */
    public static Intent click(MenuItemType type) {
        // This local refers to the same activity press stores in the static field.
        MapActivity map = press(type);
        BackendRule.waitFor("a screen to open", () -> shadowOf(map).peekNextStartedActivity() != null);
        return shadowOf(map).getNextStartedActivity();
    }

    /** Starts the app for the stored rider, opens the map's side menu and clicks the item; returns the map. */
    public static MapActivity press(MenuItemType type) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.waitFor("the map to be started", () -> shadowOf(home).peekNextStartedActivity() != null);
        // Stored in the static field so title can read this map's menu afterwards.
        map = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BackendRule.waitFor("the menu configuration",
                () -> RiderConfigurationRepository.getInstance(map).isMenuExists());
        // The menu button is clicked only after the repository reports that a menu exists.
        map.findViewById(R.id.rlDrawerMenuButton).performClick();
        View root = map.getWindow().getDecorView();
        BackendRule.waitFor("the " + type + " menu item", () -> find(root, type) != null);
        clickable(find(root, type)).performClick();
        return map;
    }

    /** The title the side menu of the last click's map shows for the item (with a count, e.g. "Inbox (2)"). */
    public static String title(MenuItemType type) {
        // Reads the map the last press stored, so press must have run first.
        return ((android.widget.TextView) find(map.getWindow().getDecorView(), type).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name and then built and set up.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

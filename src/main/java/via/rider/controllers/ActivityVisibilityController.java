package via.rider.controllers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the map screen is in the foreground and holds the screen's controllers; those
 * that are a {@link Listener} hear each change.
 */
public class ActivityVisibilityController {

    /**
     * A controller that acts on the screen going to the background or coming back.
     */
    public interface Listener {
        void onActivityVisibilityChanged(boolean visible);
    }

    private final List<Object> controllers = new ArrayList<>();
    private boolean visible;

    public void addController(@NonNull Object controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeController(@NonNull Object controller) {
        controllers.remove(controller);
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof Listener) {
                ((Listener) controller).onActivityVisibilityChanged(visible);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }
}

package via.rider.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views whose visibility belongs to the current UI state. hideViews hides them and resetViews
 * forgets them, so the next state starts with none.
 */
public class UiStateManager {

    private static final UiStateManager instance = new UiStateManager();

    /**
     * Holds strong references, so the views stay reachable until resetViews.
     */
    private final List<View> stateViews = new ArrayList<>();

    public static UiStateManager getInstance() {
        return instance;
    }

    public void hideViews() {
        for (View view : stateViews) {
            view.setVisibility(View.GONE);
        }
    }

    public void resetViews() {
        // Only forgets the views. Their visibility is left as it is.
        stateViews.clear();
    }
}

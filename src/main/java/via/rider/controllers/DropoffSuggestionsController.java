package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.map.DropoffSuggestionsView;
import via.rider.model.AddressModel;

/**
 * The drop-off suggestions panel of the map screen: shown once per pickup step, with a splash
 * until the first suggestions are in; a picked suggestion goes to the {@link Listener}.
 */
public class DropoffSuggestionsController {

    /**
     * Told which suggested drop-off the rider picked.
     */
    public interface Listener {
        void onDropoffSuggestionSelected(@NonNull AddressModel address);
    }

    private final DropoffSuggestionsView view;
    @Nullable
    private Listener listener;
    private boolean initialized;

    public DropoffSuggestionsController(@NonNull DropoffSuggestionsView view) {
        this.view = view;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void hideSplash() {
        view.setSplashVisible(false);
    }

    public void hideSuggestions() {
        view.setSuggestionsVisible(false);
    }

    public void resetSuggestions() {
        view.clearSuggestions();
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public int getHeight() {
        return view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void disableViews() {
        setEnabled(false);
    }

    public void enableViews() {
        setEnabled(true);
    }

    /**
     * Back to before the first show: hidden, emptied, splash up again.
     */
    public void reset() {
        initialized = false;
        view.clearSuggestions();
        view.setSplashVisible(true);
        hide();
    }
}

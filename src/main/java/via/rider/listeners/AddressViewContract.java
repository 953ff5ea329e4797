package via.rider.listeners;

import android.animation.AnimatorListenerAdapter;
import android.text.TextWatcher;
import android.view.View;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapter.AddressSuggestionsAdapter;
import via.rider.model.StopType;

/**
 * The address search view an address search screen drives: its input, suggestion list and
 * open/close animation.
 */
public interface AddressViewContract {

    /**
     * The current input, "" when empty.
     */
    String getAddressInput();

    /**
     * The text entered for the given stop.
     */
    String getAddress(StopType stopType);

    /**
     * Sets the text of the input field for the given stop.
     */
    void setSearchText(StopType stopType, String text);

    void focusInput(StopType stopType);

    /**
     * The listener hears the end of the close animation, so follow-up work can wait for it.
     */
    void animateClose(StopType stopType, AnimatorListenerAdapter listener);

    /**
     * Called with the stop whose input gained or lost focus.
     */
    void onAddressFocusChanged(boolean hasFocus, StopType stopType);

    void setTextChangeListener(TextWatcher textWatcher);

    void setKeyBackListener(AddressSearchActivity.AddressCompletionCallback callback);

    void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter);

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    void setSearchAddressProgressVisibility(int visibility);

    /**
     * @param noResults true hides the suggestion list
     */
    void showNoResults(boolean noResults);

    /**
     * Sends an accessibility event of the given type from the view.
     */
    void applyInputFlags(int eventType);

    /**
     * The root view of the address search.
     */
    View getAddressView();
}

package via.rider.listeners;

import androidx.annotation.Nullable;

import via.rider.frontend.ride.model.TipOption;

/**
 * Listener of a tipping view: the tip the rider picked and the opening or closing of the options.
 */
public interface TipPickerListener {

    /**
     * @param position     index of the picked option, null for a custom amount
     * @param customAmount custom tip in cents, null for a listed option
     * @param tipOption    the picked option
     */
    void onTipChanged(@Nullable Integer position, @Nullable Integer customAmount, @Nullable TipOption tipOption);

    /**
     * expanded is true when the tip options open and false when they close.
     */
    void onTippingExpanded(boolean expanded);
}

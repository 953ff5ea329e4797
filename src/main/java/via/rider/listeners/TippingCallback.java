package via.rider.listeners;

/**
 * Tipping events the in-ride view passes on from its tipping view.
 */
public interface TippingCallback extends TipPickerListener {
}

package via.rider.components.payment;

import android.view.View;

/**
 * What a map overlay showing the rider's profile and payment methods offers its controller.
 */
public interface PaymentMethodsOverlay {
    void setViewEnabled(boolean isEnabled);

    boolean isViewEnabled();

    /**
     * Shows or hides the parts of the overlay: the overlay itself, the payment front, the ride
     * section, the payment back and the pay buttons.
     */
    void updateViewState(boolean visible, boolean paymentFront, boolean hasRide, boolean paymentBack, boolean isPayButtonsContainer);

    void setLoading(boolean isLoading);

    void clear();

    void showPaymentMethods();

    void setProfileSelectionClickListener(View.OnClickListener listener);

    void setPaymentMethodClickListener(View.OnClickListener listener);
}

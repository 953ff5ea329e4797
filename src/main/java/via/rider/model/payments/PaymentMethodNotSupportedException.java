package via.rider.model.payments;

/**
 * The payment provider cannot handle the requested payment method.
 */
public class PaymentMethodNotSupportedException extends Exception {

    /**
     * Carries only a fixed message, with no cause and no code.
     */
    public PaymentMethodNotSupportedException() {
        super("Payment method not supported by this provider");
    }
}

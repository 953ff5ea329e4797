/*
 * Server-reported payment failure that carries only the message text.
 */
package via.rider.frontend.error;

/**
 * The payment failed.
 */
public class PaymentError extends TException {

    public PaymentError(String message) {
        super(message);
    }
}

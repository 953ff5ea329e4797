package via.rider.frontend.response;

import java.io.Serializable;

/**
 * What the payment-methods screen hands back after a method was added: the message to show.
 */
public interface PaymentMethodResult extends Serializable {

    /**
     * Implementations must keep all fields serializable, since this interface extends
     * Serializable.
     */
    String getMessage();
}

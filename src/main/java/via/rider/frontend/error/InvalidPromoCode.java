package via.rider.frontend.error;

/**
 * The promo code is not valid.
 */
public class InvalidPromoCode extends TException {

    /**
     * Message only; the rejected code itself is not stored here.
     */
    public InvalidPromoCode(String message) {
        super(message);
    }
}

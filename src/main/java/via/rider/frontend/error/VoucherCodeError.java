package via.rider.frontend.error;

/**
 * The voucher code cannot be used.
 */
public class VoucherCodeError extends TException {

    /**
     * Message only; separate from InvalidPromoCode, and neither extends the other.
     */
    public VoucherCodeError(String message) {
        super(message);
    }
}

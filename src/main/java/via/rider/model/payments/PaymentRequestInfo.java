package via.rider.model.payments;

/**
 * Immutable request parameters. The eGift flag passed to the constructor is not stored.
 */
public class PaymentRequestInfo {

    private final int paymentId;
    private final String requestCode;
    private final boolean forceRequest;

    public PaymentRequestInfo(int paymentId, String requestCode, boolean eGiftPaymentMethodSelectedForServer, boolean forceRequest) {
        this.paymentId = paymentId;
        this.requestCode = requestCode;
        this.forceRequest = forceRequest;
    }

    public String getPaymentId() {
        return requestCode;
    }

    public int getRequestCode() {
        return paymentId;
    }

    public boolean isForceRequest() { return forceRequest; }
}

/*
 * Immutable holder of an int, a String and a force flag, each set once in the constructor. Each
 * stored value can be read through two getters: the int through getRequestCode and getPrice, the
 * String through getPaymentId and getCurrency, and the flag through isForceRequest and
 * isPriceFinal.
 */
package via.rider.model.payments;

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

    /**
     * The amount to pay in cents: the first constructor argument.
     */
    public int getPrice() {
        return paymentId;
    }

    /**
     * The currency code: the second constructor argument.
     */
    public String getCurrency() {
        return requestCode;
    }

    public boolean isPriceFinal() {
        return forceRequest;
    }
}

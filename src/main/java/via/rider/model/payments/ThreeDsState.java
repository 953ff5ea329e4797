/*
 * Mutable holder for 3DS tracking values: challenge flag, request reason, transaction id, amount
 * and provider type. The fields start as false or null and change only through the setters.
 * ThreeDsEventTracker owns one instance and reads it each time it logs an event.
 */
package via.rider.model.payments;

import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.model.billing.PaymentProviderType;

public class ThreeDsState {

    /**
     * Defaults to false, so the response event reports "No" unless setChallengeRequired(true) was
     * called.
     */
    private boolean challengeRequired;
    private PaymentAction requestReason;
    private String transactionId;
    private String amount;
    private PaymentProviderType providerType;

    public void setChallengeRequired(boolean required) {
        this.challengeRequired = required;
    }

    public PaymentAction getRequestReason() {
        return requestReason;
    }

    public PaymentProviderType getProviderType() {
        return providerType;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isChallengeRequired() {
        return challengeRequired;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTransactionId(String id) {
        this.transactionId = id;
    }

    public void setProviderType(PaymentProviderType providerType) {
        this.providerType = providerType;
    }

    public void setRequestReason(PaymentAction reason) {
        this.requestReason = reason;
    }

}

/*
 * Collects 3DS details in a private ThreeDsState through setters, then reports them through
 * EventsLogger as two mParticle Transaction events. trackRequest logs security_3ds_request, and
 * trackResponse logs security_3ds_response with extra success and challenge fields. Run the
 * setters before the track calls, because each event reads the state as it stands at that moment.
 */
package via.rider.model.payments;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.infra.analytics.EventsLogger;

public class ThreeDsEventTracker {

    private final ThreeDsState state = new ThreeDsState();

    public void setChallengeRequired(boolean required) {
        state.setChallengeRequired(required);
    }

    public void setAmount(String amount) {
        state.setAmount(amount);
    }

    public void setRequestReason(PaymentAction reason) {
        state.setRequestReason(reason);
    }

    public void setTransactionId(String id) {
        state.setTransactionId(id);
    }

    public void setProviderType(PaymentProviderType providerType) {
        state.setProviderType(providerType);
    }

    public void trackRequest() {
        trackRequestEvent(state.getProviderType(), state.getRequestReason(), state.getAmount(), state.getTransactionId());
    }

    public void trackResponse(String cardString, Throwable throwable) {
        // Success is decided only by whether the throwable is null.
        trackResponseEvent(throwable == null, state.isChallengeRequired(), state.getProviderType(), state.getRequestReason(), state.getAmount(), state.getTransactionId());
    }

    private void trackRequestEvent(PaymentProviderType providerType, PaymentAction paymentAction, String transactionId, String amount) {
        // Double-brace initialization creates an anonymous HashMap subclass. The provider type and
        // request reason must be set beforehand, or toString and toValue throw
        // NullPointerException.
        HashMap<String, String> requestEventBuilder = new HashMap<String, String>() {{
            put("provider_name", providerType.toString());
            put("request_reason", paymentAction.toValue());
            put("transaction_id", transactionId);
            put("amount", amount);
        }};

        EventsLogger.logCustomProperty("security_3ds_request", MParticle.EventType.Transaction, requestEventBuilder);

    }

    private void trackResponseEvent(boolean result, boolean challengeRequired, PaymentProviderType providerType, PaymentAction paymentAction, String transactionId, String amount) {
        HashMap<String, String> responseEventBuilder = new HashMap<String, String>() {{
            // result is "success" when no throwable was passed and "fail" otherwise; need_3ds is
            // "Yes" or "No".
            put("result", (result? "success" : "fail").toLowerCase());
            put("need_3ds", challengeRequired? "Yes" : "No");
            put("provider_name", providerType.toString());
            put("request_reason", paymentAction.toValue());
            put("transaction_id", transactionId);
            put("amount", amount);
        }};

        EventsLogger.logCustomProperty("security_3ds_response", MParticle.EventType.Transaction, responseEventBuilder);
    }
}

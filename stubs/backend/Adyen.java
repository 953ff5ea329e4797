// Stand-in for the Adyen payment gateway, served by the backend stand-in under /adyen/: the redirect
// action a payment session hands the app (to a page here standing for the provider's approval page,
// which sends the browser back to the app's return URL with a result payload) and the check of the
// result the app sends back when it saves the payment method.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import static backend.RiderBackend.MAPPER;
import static backend.RiderBackend.error;
import static backend.RiderBackend.m;
import static backend.RiderBackend.str;
import static backend.RiderBackend.uuid;

/** Each redirect action's paymentData names one session; its payload is given once and taken back once. */
class Adyen {

    /** paymentData -> the app's return URL. */
    private final Map<String, String> mReturnUrls = new HashMap<>();
    /** paymentData -> the payload the approval page returned with. */
    private final Map<String, String> mPayloads = new HashMap<>();
    private final RiderBackend mBackend;

    Adyen(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/adyen/redirect", (b, q) -> {
            String paymentData = q.get("paymentData");
            String back = mReturnUrls.remove(paymentData);
            if (back == null) {
                throw error(404, "TException", "No such payment session");
            }
            String payload = uuid();
            mPayloads.put(paymentData, payload);
            back = back + (back.contains("?") ? "&" : "?") + "payload=" + payload;
            return new RiderBackend.Reply(302, "<a href=\"" + back + "\">Back to the app</a>", "Location", back);
        });
    }

    /** A redirect action (Adyen's Action JSON) for a new session that returns to this URL. */
    Map<String, Object> redirectAction(String returnUrl, String methodType) {
        String paymentData = uuid();
        mReturnUrls.put(paymentData, returnUrl);
        return m("type", "redirect", "method", "GET", "paymentMethodType", methodType, "paymentData", paymentData,
                "url", mBackend.getBaseUrl() + "adyen/redirect?paymentData=" + paymentData);
    }

    /** Whether the action's result (ActionComponentData JSON: paymentData, details.payload) is one the page gave; once. */
    boolean redeem(String result) {
        try {
            JsonNode data = MAPPER.readTree(result == null ? "" : result);
            String payload = str(data, "details", "payload");
            return payload != null && payload.equals(mPayloads.remove(str(data, "paymentData")));
        } catch (java.io.IOException e) {
            return false;
        }
    }
}

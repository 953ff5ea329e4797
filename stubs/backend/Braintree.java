// Stand-in for the Braintree payment gateway, served by the backend stand-in under /braintree/: the
// client token the backend hands the app, the client configuration the Braintree SDK fetches with
// it, and the client API's card tokenizing; the backend later takes the nonce back for the card.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.RiderBackend.error;
import static backend.RiderBackend.list;
import static backend.RiderBackend.m;
import static backend.RiderBackend.str;
import static backend.RiderBackend.uuid;

/** Card numbers are checked (Luhn) and typed by their prefix; each nonce names one card, once. */
class Braintree {

    private final Set<String> mFingerprints = new HashSet<>();
    /** Nonce -> {last four digits, card type}. */
    private final Map<String, String[]> mNonces = new HashMap<>();
    private final RiderBackend mBackend;

    Braintree(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/braintree/config", (b, q) -> {
            authorize(q.get("authorizationFingerprint"));
            return m("clientApiUrl", mBackend.getBaseUrl() + "braintree/client_api", "environment", "sandbox",
                    "merchantId", "rider-stand-in", "challenges", list("cvv"), "paypalEnabled", false, "threeDSecureEnabled", false,
                    "creditCards", m("supportedCardTypes", list("Visa", "MasterCard", "American Express", "Discover")));
        });
        mBackend.route("/braintree/client_api/v1/payment_methods/credit_cards", (b, q) -> {
            authorize(str(b, "authorizationFingerprint"));
            String number = str(b, "creditCard", "number");
            if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
                throw error(422, "ValidationError", "Credit card number is invalid");
            }
            String nonce = uuid();
            String four = number.substring(number.length() - 4);
            mNonces.put(nonce, new String[] {four, type(number)});
            return m("creditCards", list(m("type", "CreditCard", "nonce", nonce, "description", "ending in " + four.substring(2),
                    "details", m("cardType", type(number), "lastTwo", four.substring(2), "lastFour", four))));
        });
    }

    /** A Braintree client token (base64 JSON) whose configuration URL is this stand-in. */
    String clientToken(long riderId) {
        String fingerprint = "fp-" + riderId + "-" + uuid();
        mFingerprints.add(fingerprint);
        String json = "{\"version\":2,\"authorizationFingerprint\":\"" + fingerprint + "\",\"configUrl\":\""
                + mBackend.getBaseUrl() + "braintree/config\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The PayPal account (e-mail) a nonce was made for, or null; a nonce is used once. */
    String payPalAccount(String nonce) {
        String[] account = redeem(nonce);
        return account != null && "PayPal".equals(account[1]) ? account[2] : null;
    }

    /** The card a nonce was made for ({last four, card type}), or null; a nonce is used once. */
    String[] redeem(String nonce) {
        return nonce == null ? null : mNonces.remove(nonce);
    }

    private void authorize(String fingerprint) throws RiderBackend.ApiException {
        if (fingerprint == null || !mFingerprints.contains(fingerprint)) {
            throw error(401, "AuthenticationError", "Invalid authorization fingerprint");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String type(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        } else if (number.matches("5[1-5].*|2[2-7].*")) {
            return "MasterCard";
        } else if (number.matches("3[47].*")) {
            return "American Express";
        }
        return number.matches("6011.*|65.*") ? "Discover" : "Unknown";
    }
}

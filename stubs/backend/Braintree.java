// Stand-in for the Braintree payment gateway, served by the backend stand-in under /braintree/: the
// client token the backend hands the app, the client configuration the Braintree SDK fetches with
// it, the client API's card tokenizing, and PayPal's billing agreement (set up, approved by the
// rider on a page here standing for PayPal's, tokenized); the backend later takes the nonce back.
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
    /** Nonce -> {last four digits, card type} of a card, {null, "PayPal", e-mail} of a PayPal account. */
    private final Map<String, String[]> mNonces = new HashMap<>();
    /** Billing agreement token -> {return URL, cancel URL, the approving PayPal e-mail or null}. */
    private final Map<String, String[]> mAgreements = new HashMap<>();
    /** Rider id -> client token. */
    private final Map<Long, String> mTokens = new HashMap<>();
    private final RiderBackend mBackend;

    Braintree(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        registerPayPal();
        mBackend.route("/braintree/config", (b, q) -> {
            authorize(q.get("authorizationFingerprint"));
            return m("clientApiUrl", mBackend.getBaseUrl() + "braintree/client_api", "environment", "sandbox",
                    "merchantId", "rider-stand-in", "challenges", list("cvv"), "paypalEnabled", true, "threeDSecureEnabled", false,
                    "paypal", m("displayName", "Rider stand-in", "clientId", "rider-stand-in", "environment", "custom",
                            "directBaseUrl", mBackend.getBaseUrl() + "braintree/paypal", "touchDisabled", true, "currencyIsoCode", "USD",
                            "privacyUrl", mBackend.getBaseUrl() + "legal/privacy", "userAgreementUrl", mBackend.getBaseUrl() + "legal/terms"),
                    "androidPay", m("enabled", true, "environment", "sandbox", "displayName", "Rider stand-in",
                            "googleAuthorizationFingerprint", q.get("authorizationFingerprint"), "supportedNetworks", list("visa", "mastercard", "amex", "discover")),
                    "creditCards", m("supportedCardTypes", list("Visa", "MasterCard", "American Express", "Discover")));
        });
        mBackend.route("/braintree/client_api/v1/payment_methods/credit_cards", (b, q) -> {
            authorize(str(b, "authorizationFingerprint"));
            String number = str(b, "creditCard", "number");
            String nonce = cardNonce(number);
            if (nonce == null) {
                throw error(422, "ValidationError", "Credit card number is invalid");
            }
            String four = number.substring(number.length() - 4);
            return m("creditCards", list(m("type", "CreditCard", "nonce", nonce, "description", "ending in " + four.substring(2),
                    "details", m("cardType", type(number), "lastTwo", four.substring(2), "lastFour", four))));
        });
    }

    private void registerPayPal() {
        mBackend.route("/braintree/client_api/v1/paypal_hermes/setup_billing_agreement", (b, q) -> {
            authorize(str(b, "authorization_fingerprint"));
            String token = "BA-" + uuid();
            mAgreements.put(token, new String[] {str(b, "return_url"), str(b, "cancel_url"), null});
            return m("agreementSetup", m("tokenId", token, "approvalUrl", mBackend.getBaseUrl() + "braintree/paypal/approve?ba_token=" + token));
        });
        // PayPal's approval page: the rider's PayPal e-mail, or cancel
        mBackend.route("/braintree/paypal/approve", (b, q) -> {
            String[] agreement = mAgreements.get(q.get("ba_token"));
            if (agreement == null) {
                throw error(404, "ResourceNotFound", "No such billing agreement");
            }
            String email = q.get("email");
            if (email == null) {
                return new RiderBackend.Reply(200, "<form method=\"post\" action=\"approve?ba_token=" + q.get("ba_token")
                        + "\"><input name=\"email\"><button>Agree and continue</button></form><a href=\"" + agreement[1] + "\">Cancel</a>");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new RiderBackend.Reply(200, "Enter the e-mail address of your PayPal account");
            }
            // Any well-formed e-mail approves the agreement with no sign-in, unlike PayPal, which
            // has the payer log in to the account before agreeing.
            agreement[2] = email;
            String back = agreement[0] + "?ba_token=" + q.get("ba_token");
            return new RiderBackend.Reply(302, "<a href=\"" + back + "\">Continue</a>", "Location", back);
        });
        mBackend.route("/braintree/client_api/v1/payment_methods/paypal_accounts", (b, q) -> {
            authorize(str(b, "authorizationFingerprint"));
            String web = str(b, "paypalAccount", "response", "webURL");
            String token = web == null ? null : java.net.URI.create(web).getQuery().replaceAll(".*ba_token=([^&]*).*", "$1");
            String[] agreement = token == null ? null : mAgreements.remove(token);
            if (agreement == null || agreement[2] == null) {
                throw error(422, "ValidationError", "The PayPal billing agreement was not approved");
            }
            String nonce = uuid();
            mNonces.put(nonce, new String[] {null, "PayPal", agreement[2]});
            return m("paypalAccounts", list(m("type", "PayPalAccount", "nonce", nonce, "description", "PayPal",
                    "details", m("email", agreement[2], "payerInfo", m("email", agreement[2])))));
        });
    }

    /**
     * The rider's Braintree client token (base64 JSON) whose configuration URL is this stand-in; one
     * per rider, so the SDK keeps one client (BraintreeFragment) per screen, which gets the browser's return.
     */
    String clientToken(long riderId) {
        // The same token comes back for a rider on every call and is never retired, while
        // Braintree's gateway makes a new client token on each request.
        return mTokens.computeIfAbsent(riderId, this::newClientToken);
    }

    private String newClientToken(long riderId) {
        String fingerprint = "fp-" + riderId + "-" + uuid();
        mFingerprints.add(fingerprint);
        String json = "{\"version\":2,\"authorizationFingerprint\":\"" + fingerprint + "\",\"configUrl\":\""
                + mBackend.getBaseUrl() + "braintree/config\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A one-use nonce for a valid card number (check digit), or null. */
    String cardNonce(String number) {
        if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
            return null;
        }
        String nonce = uuid();
        // A nonce here stays good until it is redeemed, however long that takes, unlike Braintree,
        // whose nonces expire after three hours.
        mNonces.put(nonce, new String[] {number.substring(number.length() - 4), type(number)});
        return nonce;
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
        // Discover here is only 6011 and 65, while Braintree also types 644 to 649 as Discover.
        return number.matches("6011.*|65.*") ? "Discover" : "Unknown";
    }
}

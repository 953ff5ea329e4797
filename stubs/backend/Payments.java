// Stand-in for the rider app's backend server, for tests and the start command: payment methods
// (list, add, edit, remove, default), promo codes, ride credit, ride passes, payment sessions.
// Billing stand-in rule: purchases answer unpaid unless a test calls RiderBackend.setPurchasesPaid(true).
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.RiderBackend.at;
import static backend.RiderBackend.error;
import static backend.RiderBackend.list;
import static backend.RiderBackend.lng;
import static backend.RiderBackend.m;
import static backend.RiderBackend.money;
import static backend.RiderBackend.nowSec;
import static backend.RiderBackend.ok;
import static backend.RiderBackend.str;

/**
 * Saved payment methods per rider; a persona's default method pays its rides. Ride credit (the
 * account balance) pays first. Promo code "WELCOME5" and another rider's referral code
 * ("RIDE" + rider id) each add credit once per rider.
 */
class Payments {

    static final int MAX_METHODS = 5;
    static final long WELCOME_CENTS = 500;
    static final long REFERRAL_CENTS = 500;
    static final int PASS_OPTION_ID = 10;

    /** The app's PaymentMethodType names and their server codes. */
    private static final String[][] TYPES = {{"CREDIT_CARD", "0"}, {"GOOGLE_PAY", "1"}, {"APPLE_PAY", "2"},
            {"PAYPAL", "3"}, {"VENMO", "4"}, {"OPAL_PAY", "5"}, {"CASH", "6"}, {"VAULTED_CREDIT_CARD", "7"},
            {"VOUCHER", "8"}, {"OPAL_CONNECT", "10"}};

    /** A saved payment method. */
    static class Method {
        long id;
        String type;
        String name;
        String lastFour;
        String cardType;
        String email;
        String provider;
    }

    /** A payment event of a rider's history. */
    static class Event {
        String type;
        long ts;
        long directCents;
        long creditCents;
        Long rideId;
        Method method;
        boolean refunded;
    }

    volatile boolean purchasesPaid;
    /** The gateway PayPal is offered through: Braintree (its SDK), or Adyen (a redirect action). */
    volatile String payPalProvider = "Braintree";
    private long mNextMethodId = 2001;
    private int mNextSession = 1;
    private final RiderBackend mBackend;

    Payments(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/account/rider/payment_method/available_methods", (b, q) -> ok("available_payment_methods_details", list(
                m("payment_method_type", "0", "payment_method_name", "Credit card", "payment_provider", "Braintree"),
                m("payment_method_type", "1", "payment_method_name", "Google Pay", "payment_provider", "Braintree"),
                m("payment_method_type", "3", "payment_method_name", "PayPal", "payment_provider", payPalProvider),
                m("payment_method_type", "8", "payment_method_name", "Voucher", "supports_redeem", true,
                        "promo_code_field_placeholder", "Voucher code"))));
        mBackend.route("/account/rider/credit_card/add", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.auth(b);
            Accounts.Persona persona = mBackend.accounts.persona(r, lng(b, "persona_id"));
            Method method = add(r, at(b, "payment_method_details"), persona != null ? persona : mBackend.accounts.activePersona(r));
            return ok("message", method.name + " was added", "credit_card", card(r, method), "payment_method_details", stored(r, method));
        });
        // the web payment page (account/rider/webview/details, stage add_payment_method): a card form whose
        // answer hands the app's JavaScript interface (PaymentWebViewJS) the card's nonce, or an error
        mBackend.route("/web/payments/add_payment_method", (b, q) -> "<form method=\"post\" action=\"add_payment_method/card\">"
                + "<input name=\"number\"><input name=\"expiry\"><input name=\"cvv\"><button>Add card</button></form>");
        mBackend.route("/web/payments/add_payment_method/card", (b, q) -> {
            String nonce = mBackend.braintree.cardNonce(q.get("number") == null ? null : q.get("number").replace(" ", ""));
            return "<script>" + (nonce == null ? "PaymentWebViewJS.onError(true, \"The card number is not valid\")"
                    : "PaymentWebViewJS.onComplete(\"" + nonce + "\", " + code("CREDIT_CARD") + ", \"\")") + "</script>";
        });
        mBackend.route("/account/rider/credit_card/edit", (b, q) -> edit(b));
        mBackend.route("/account/rider/credit_card/remove", (b, q) -> remove(b));
        mBackend.route("/account/rider/credit_card/commuter_benefits", (b, q) -> ok("cb_bins", list("601100", "622126")));
        mBackend.route("/account/rider/credit/autorefill", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.auth(b);
            boolean on = at(b, "do_auto_refill").asBoolean(false);
            if (on && defaultMethod(r) == null) {
                throw error(402, "PaymentError", "Add a payment method to turn on auto-refill");
            }
            mBackend.accounts.activePersona(r).autoRefill = on;
            return ok("message", on ? "Auto-refill is on" : "Auto-refill is off", "account", mBackend.accounts.account(r));
        });
        mBackend.route("/account/rider/subscription/auto_renew", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.auth(b);
            mBackend.accounts.activePersona(r).autoRenew = at(b, "auto_renew").asBoolean(false);
            return ok("account", mBackend.accounts.account(r));
        });
        mBackend.route("/account/rider/promo_code/apply", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.auth(b);
            String message = applyPromo(r, str(b, "promo_code"));
            return ok("message", message, "account", mBackend.accounts.account(r), "is_wav_code", false);
        });
        mBackend.route("/account/rider/purchase/make", (b, q) -> purchase(b));
        mBackend.route("/account/rider/subscription/get", (b, q) -> {
            mBackend.accounts.auth(b);
            if (!String.valueOf(PASS_OPTION_ID).equals(str(b, "cpo_id"))) {
                throw error(404, "TException", "No such ride pass: " + str(b, "cpo_id"));
            }
            return ok("id", String.valueOf(PASS_OPTION_ID), "header", "30-day ride pass", "sub_header", "Unlimited shared rides",
                    "color", "#2B5CE6", "price", money(4900), "include_tax", true,
                    "main_details", "Ride as often as you like for 30 days", "secondary_details", "Private rides not included",
                    "terms_str", "Pass terms", "terms_link", mBackend.getBaseUrl() + "legal/subscription_terms");
        });
        mBackend.route("/account/rider/payment_method/create_session", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.authOrNull(b);
            long riderId = r == null ? 0 : r.id; // at sign-up there is no rider yet
            int n = mNextSession++;
            return ok("payment_client_data_result", m("payment_session", "session-" + riderId + "-" + n,
                    "client_token", mBackend.braintree.clientToken(riderId), "amount", str(b, "amount"), "currency_name", "USD",
                    "api_url", mBackend.getBaseUrl() + "pay/session-" + riderId + "-" + n, "provider_locale", "en_US",
                    "payment_action", "Adyen".equals(str(b, "payment_provider")) && str(b, "client_data", "redirect_url") != null
                            ? mBackend.adyen.redirectAction(str(b, "client_data", "redirect_url"), String.valueOf(name(str(b, "payment_method_type"))).toLowerCase()) : null));
        });
        mBackend.route("/ops/rider/payment_method/client_token/get", (b, q) -> {
            Accounts.Rider r = mBackend.accounts.auth(b);
            return m("client_token", mBackend.braintree.clientToken(r.id));
        });
    }

    static String code(String type) {
        for (String[] t : TYPES) {
            if (t[0].equals(type) || t[1].equals(type)) {
                return t[1];
            }
        }
        return null;
    }

    static String name(String type) {
        for (String[] t : TYPES) {
            if (t[0].equals(type) || t[1].equals(type)) {
                return t[0];
            }
        }
        return null;
    }

    Method method(Accounts.Rider r, Long id) {
        for (Method x : r.methods) {
            if (id != null && x.id == id) {
                return x;
            }
        }
        return null;
    }

    /** The active persona's default method, or null. */
    Method defaultMethod(Accounts.Rider r) {
        Accounts.Persona p = mBackend.accounts.activePersona(r);
        return p == null ? null : method(r, p.defaultPaymentMethodId);
    }

    private Map<String, Object> card(Accounts.Rider r, Method x) {
        boolean isDefault = defaultMethod(r) == x;
        return x.lastFour == null ? null : m("cc_name", x.name, "credit_card_type", x.cardType,
                "last_four_digits", x.lastFour, "is_default", isDefault);
    }

    private Map<String, Object> stored(Accounts.Rider r, Method x) {
        return m("id", x.id, "is_default", defaultMethod(r) == x, "payment_method_name", x.name,
                "payment_method_email", x.email, "payment_method_type", code(x.type), "payment_provider", x.provider == null ? "Braintree" : x.provider,
                "credit_card_details", card(r, x), "can_remove_payment_method", true,
                "supports_redeem", "VOUCHER".equals(x.type), "generic_payment_method", false);
    }

    List<Object> stored(Accounts.Rider r) {
        List<Object> out = new ArrayList<>();
        for (Method x : r.methods) {
            out.add(stored(r, x));
        }
        return out;
    }

    private void fill(Method x, JsonNode init) throws RiderBackend.ApiException {
        String type = name(str(init, "payment_method_type"));
        if (type == null) {
            type = at(init, "credit_card_details").isObject() ? "CREDIT_CARD" : null;
        }
        if (type == null) {
            throw error(400, "CreditCardInvalid", "Unknown payment method type");
        }
        x.type = type;
        if ("CREDIT_CARD".equals(type) || "VAULTED_CREDIT_CARD".equals(type)) {
            JsonNode card = at(init, "credit_card_details", "viewable_card_details");
            String[] tokenized = mBackend.braintree.redeem(str(init, "nonce"));
            if (tokenized == null && str(init, "nonce") != null) {
                throw error(400, "CreditCardInvalid", "The card could not be verified");
            }
            String four = tokenized != null ? tokenized[0] : str(card, "last_four_digits");
            if (four == null || !four.matches("\\d{4}")) {
                throw error(400, "CreditCardInvalid", "The card number is not valid");
            }
            x.lastFour = four;
            x.cardType = tokenized != null ? tokenized[1] : str(card, "credit_card_type") == null ? "Card" : str(card, "credit_card_type");
            x.name = x.cardType + " \u2022\u2022\u2022\u2022 " + four;
        } else if ("VOUCHER".equals(type)) {
            String voucher = str(init, "voucher_code");
            if (voucher == null || voucher.trim().length() < 4) {
                throw error(400, "VoucherCodeError", "The voucher code is not valid");
            }
            x.name = "Voucher " + voucher.trim().toUpperCase();
        } else if ("PAYPAL".equals(type)) {
            // the provider's approval, which the app brings back as the nonce: an Adyen redirect's result or a Braintree PayPal nonce
            x.provider = str(init, "payment_provider");
            boolean adyen = "Adyen".equals(x.provider);
            x.email = adyen ? null : mBackend.braintree.payPalAccount(str(init, "nonce"));
            if (adyen ? !mBackend.adyen.redeem(str(init, "nonce")) : x.email == null) {
                throw error(402, "PaymentError", "PayPal did not approve this payment method");
            }
            x.name = "PayPal";
        } else {
            String visible = str(init, "visible_data");
            x.name = type.charAt(0) + type.substring(1).toLowerCase().replace('_', ' ');
            x.email = visible;
        }
    }

    /** Saves a method from a PaymentMethodInit; it becomes the persona's default if asked or if it has none. */
    Method add(Accounts.Rider r, JsonNode init, Accounts.Persona persona) throws RiderBackend.ApiException {
        if (r.methods.size() >= MAX_METHODS) {
            throw error(400, "CannotUpdateCreditCardError", "You can save up to " + MAX_METHODS + " payment methods");
        }
        Method x = new Method();
        fill(x, init);
        x.id = mNextMethodId++;
        r.methods.add(x);
        if (persona != null && (persona.defaultPaymentMethodId == null || at(init, "is_default").asBoolean(false))) {
            persona.defaultPaymentMethodId = x.id;
        }
        return x;
    }

    private Object edit(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider r = mBackend.accounts.auth(b);
        Method x = method(r, lng(b, "payment_method_id"));
        if (x == null) {
            throw error(400, "CardDoesNotBelongToRiderError", "This payment method is not yours");
        }
        fill(x, at(b, "new_payment_method"));
        if (at(b, "new_payment_method", "is_default").asBoolean(false)) {
            mBackend.accounts.activePersona(r).defaultPaymentMethodId = x.id;
        }
        return ok("message", x.name + " was updated", "credit_card", card(r, x), "payment_method_details", stored(r, x));
    }

    private Object remove(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider r = mBackend.accounts.auth(b);
        Method x = method(r, lng(b, "payment_method_id"));
        if (x == null) {
            throw error(400, "CardDoesNotBelongToRiderError", "This payment method is not yours");
        }
        if (defaultMethod(r) == x && mBackend.rides.active.containsKey(r.id)) {
            throw error(400, "CannotDeleteCreditCardError", "This card pays for your current ride");
        }
        r.methods.remove(x);
        for (Accounts.Persona p : r.personas) {
            if (p.defaultPaymentMethodId != null && p.defaultPaymentMethodId == x.id) {
                p.defaultPaymentMethodId = r.methods.isEmpty() ? null : r.methods.get(0).id;
            }
        }
        Method def = defaultMethod(r);
        return ok("message", x.name + " was removed", "default_payment_id", def == null ? null : def.id,
                "default_credit_card_id", def == null || def.lastFour == null ? null : def.id);
    }

    /** Applies a promo code once; InvalidPromoCode for an unknown, own or used code. */
    String applyPromo(Accounts.Rider r, String code) throws RiderBackend.ApiException {
        String c = code == null ? "" : code.trim().toUpperCase();
        long cents = 0;
        if (c.equals("WELCOME5")) {
            cents = WELCOME_CENTS;
        } else if (c.matches("RIDE\\d+") && !c.equals("RIDE" + r.id)
                && mBackend.accounts.riders.containsKey(Long.parseLong(c.substring(4)))) {
            cents = REFERRAL_CENTS;
        }
        if (cents == 0) {
            throw error(400, "InvalidPromoCode", "The promo code " + code + " is not valid");
        }
        if (!r.usedPromoCodes.add(c)) {
            throw error(400, "InvalidPromoCode", "You already used the promo code " + c);
        }
        r.balanceCents += cents;
        Event e = new Event();
        e.type = "REFUND";
        e.ts = nowSec();
        e.creditCents = -cents;
        r.events.add(e);
        return money(cents) + " of ride credit was added";
    }

    List<Object> creditOptions() {
        return list(m("id", 1, "amount_granted_in_cents", 1000, "amount_to_pay_in_cents", 1000, "currency", "USD",
                        "option_confirmation", "Buy " + money(1000) + " of ride credit?"),
                m("id", 2, "amount_granted_in_cents", 2500, "amount_to_pay_in_cents", 2000, "currency", "USD",
                        "option_confirmation", "Buy " + money(2500) + " of ride credit for " + money(2000) + "?"));
    }

    List<Object> subscriptionOptions() {
        return list(m("id", String.valueOf(PASS_OPTION_ID), "amount_to_pay_in_cents", 4900));
    }

    private Object purchase(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider r = mBackend.accounts.auth(b);
        long option = at(b, "purchase_option_id").asLong(-1);
        long pay;
        long grant = 0;
        if (option == 1) {
            pay = 1000;
            grant = 1000;
        } else if (option == 2) {
            pay = 2000;
            grant = 2500;
        } else if (option == PASS_OPTION_ID) {
            pay = 4900;
        } else {
            throw error(400, "TException", "No such purchase option: " + option);
        }
        Method method = defaultMethod(r);
        if (method == null && at(b, "nonce_details").isMissingNode()) {
            throw error(402, "PaymentError", "Please add a payment method first");
        }
        if (!purchasesPaid) {
            throw error(402, "PaymentError", "The payment of " + money(pay) + " was not completed");
        }
        r.balanceCents += grant;
        if (option == PASS_OPTION_ID) {
            r.activeSubscription = "30-day ride pass";
            mBackend.accounts.activePersona(r).autoRenew = at(b, "auto_renew").asBoolean(mBackend.accounts.activePersona(r).autoRenew);
        }
        Event e = new Event();
        e.type = "PURCHASE";
        e.ts = nowSec();
        e.directCents = pay;
        e.method = method;
        r.events.add(e);
        return ok("account", mBackend.accounts.account(r),
                "message", option == PASS_OPTION_ID ? "Your ride pass is active" : money(grant) + " of ride credit was added");
    }

    /** Charges a rider: ride credit first, the rest to the default method. */
    void charge(Accounts.Rider r, long cents, String type, Long rideId) {
        Event e = new Event();
        e.type = type;
        e.ts = nowSec();
        e.rideId = rideId;
        e.creditCents = Math.min(cents, Math.max(0, r.balanceCents));
        e.directCents = cents - e.creditCents;
        e.method = defaultMethod(r);
        r.balanceCents -= e.creditCents;
        r.events.add(e);
    }
}

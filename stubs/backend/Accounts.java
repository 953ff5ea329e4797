// Stand-in for the rider app's backend server, for tests and the start command: accounts (sign-up,
// login, phone verification, password, profile, logout, e-mail verification, personas).
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.RiderBackend.at;
import static backend.RiderBackend.error;
import static backend.RiderBackend.list;
import static backend.RiderBackend.lng;
import static backend.RiderBackend.m;
import static backend.RiderBackend.money;
import static backend.RiderBackend.ok;
import static backend.RiderBackend.str;

/**
 * Riders kept in memory, keyed by id; the credentials the app sends ("whos_asking": id +
 * auth_token) pick the rider. Each login or password change issues a new token.
 */
class Accounts {

    /** One rider account. */
    static class Rider {
        long id;
        String token;
        String email;
        String password;
        String firstName;
        String lastName;
        String phone;
        String isoCountryCode;
        String countryPhoneCode;
        boolean wav;
        boolean mailingList;
        boolean emailVerified;
        int emailResends;
        int passwordResets;
        long balanceCents;
        String activeSubscription;
        final List<Payments.Method> methods = new ArrayList<>();
        final List<Persona> personas = new ArrayList<>();
        long activePersonaId;
        final Set<String> usedPromoCodes = new HashSet<>();
        final List<Payments.Event> events = new ArrayList<>();
    }

    /** A profile (personal or business) with its default payment method, auto-refill and auto-renew (the account shows the active one's). */
    static class Persona {
        long id;
        String email;
        String type;
        Long defaultPaymentMethodId;
        boolean autoRefill;
        boolean autoRenew;
    }

    private final RiderBackend mBackend;
    private final Random mRandom = new Random();
    final Map<Long, Rider> riders = new LinkedHashMap<>();
    /** Phone digits -> the code last issued for it. */
    final Map<String, String> issuedCodes = new HashMap<>();
    /** Phone digits that passed the code check. */
    final Set<String> verifiedPhones = new HashSet<>();
    private long mNextId = 1001;
    /** Whether sign-up asks for the identity check on the web page (check_availability's webview_state). */
    boolean webVerificationRequired;
    /** E-mails (lower case) confirmed on the identity-check page. */
    final Set<String> webVerifiedEmails = new HashSet<>();
    /** Integration names whose web login page is offered (the configuration's "integrations"). */
    final Set<String> webLogins = new java.util.LinkedHashSet<>();
    /** One-time codes the web login page issued -> rider id. */
    private final Map<String, Long> mWebLoginCodes = new HashMap<>();

    Accounts(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/account/rider/check_availability", (b, q) -> checkAvailability(b));
        mBackend.route("/account/rider/phone/validate", (b, q) -> validatePhone(b));
        mBackend.route("/account/rider/phone/verification/start", (b, q) -> startVerification(b));
        mBackend.route("/account/rider/phone/verification/check", (b, q) -> checkVerification(b));
        mBackend.route("/account/rider/create", (b, q) -> create(b));
        mBackend.route("/account/rider/login", (b, q) -> login(b));
        mBackend.route("/account/rider/password/forgot", (b, q) -> forgotPassword(b));
        mBackend.route("/account/rider/password/change", (b, q) -> changePassword(b));
        mBackend.route("/account/rider/get", (b, q) -> getAccount(b));
        mBackend.route("/account/rider/profile/update", (b, q) -> updateProfile(b));
        mBackend.route("/account/rider/logout", (b, q) -> logout(b));
        mBackend.route("/account/rider/email/verification/resend", (b, q) -> resendEmail(b));
        mBackend.route("/account/rider/persona/add", (b, q) -> addPersona(b));
        mBackend.route("/account/rider/persona/update", (b, q) -> updatePersona(b));
        mBackend.route("/account/rider/persona/delete", (b, q) -> deletePersona(b));
        mBackend.route("/account/rider/persona/choose", (b, q) -> choosePersona(b));
        mBackend.route("/account/rider/persona/validate_email", (b, q) -> validatePersonaEmail(b));
        mBackend.route("/web/verification/signup", (b, q) -> webVerificationPage(q));
    }

    // ---- helpers used by the other areas ----

    /** The rider the request's credentials name; AuthError (401) when they name none. */
    Rider auth(JsonNode body) throws RiderBackend.ApiException {
        Rider r = authOrNull(body);
        if (r == null) {
            throw error(401, "AuthError", "Please log in again");
        }
        return r;
    }

    Rider authOrNull(JsonNode body) {
        Long id = lng(body, "whos_asking", "id");
        Rider r = id == null ? null : riders.get(id);
        return r != null && r.token != null && r.token.equals(str(body, "whos_asking", "auth_token")) ? r : null;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    Map<String, Object> identity(Rider r) {
        return m("user_type", "RIDER", "id", r.id, "auth_token", r.token);
    }

    Map<String, Object> profile(Rider r) {
        return m("contact", m("email", r.email, "phone", r.phone,
                        "phone_details", m("iso_country_code", r.isoCountryCode,
                                "e164_format", r.phone == null ? null : "+" + digits(r.phone),
                                "country_phone_code", r.countryPhoneCode),
                        "subscribed_to_mailing_list", r.mailingList,
                        "mailing_list_subscription_feature_enabled", true),
                "name", m("first_name", r.firstName, "last_name", r.lastName),
                "is_wav_required", r.wav,
                "marketing_toggle_text", "Send me news and offers",
                "disabled_account_fields", list(),
                "hidden_account_fields", list());
    }

    Map<String, Object> emailState(Rider r) {
        return m("state", r.emailVerified ? "VERIFIED" : "NOT_VERIFIED",
                "resend_title", r.emailVerified ? null : "Resend verification e-mail to " + r.email,
                "warning_title", r.emailVerified ? null : "Please verify your e-mail address");
    }

    /** RiderAccountInfo of a rider. */
    Map<String, Object> account(Rider r) {
        return m("rider_profile", profile(r),
                "account_balance", m("balance", r.balanceCents, "balance_str", money(r.balanceCents),
                        "balance_ride_credit", r.balanceCents / 100.0,
                        "do_auto_refill", activePersona(r).autoRefill, "billing_type", "OPTIONAL"),
                "activated", true,
                "referral_code", "RIDE" + r.id,
                "auto_renew_subscription", activePersona(r).autoRenew,
                "active_subscription", r.activeSubscription == null ? null
                        : m("title", r.activeSubscription, "short_expiration_term", "30 days"),
                "payment_methods_details", mBackend.payments.stored(r),
                "email_verification_state", emailState(r));
    }

    Map<String, Object> personas(Rider r) {
        List<Object> list = new ArrayList<>();
        for (Persona p : r.personas) {
            list.add(m("persona_id", p.id, "email", p.email, "default_payment_method_id", p.defaultPaymentMethodId,
                    "persona_type", p.type, "autorefill", p.autoRefill, "autorenew", p.autoRenew));
        }
        return m("personas", list, "active_persona_id", r.activePersonaId, "can_add_new_persona", true);
    }

    Persona persona(Rider r, Long id) {
        for (Persona p : r.personas) {
            if (id != null && p.id == id) {
                return p;
            }
        }
        return null;
    }

    Persona activePersona(Rider r) {
        return persona(r, r.activePersonaId);
    }

    Rider byEmail(String email) {
        for (Rider r : riders.values()) {
            if (r.email != null && r.email.equalsIgnoreCase(email)) {
                return r;
            }
        }
        return null;
    }

    private Rider byPhone(String phone) {
        for (Rider r : riders.values()) {
            if (!digits(phone).isEmpty() && digits(phone).equals(digits(r.phone))) {
                return r;
            }
        }
        return null;
    }

    private static void checkEmail(String email) throws RiderBackend.ApiException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error(400, "ContactDataInvalid", "Please enter a valid e-mail address");
        }
    }

    private static void checkPhone(String phone) throws RiderBackend.ApiException {
        if (phone != null && !phone.isEmpty() && digits(phone).length() < 7) {
            throw error(400, "ContactDataInvalid", "Please enter a valid phone number");
        }
    }

    private String newToken() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }

    // ---- paths ----

    private Object checkAvailability(JsonNode b) throws RiderBackend.ApiException {
        String email = str(b, "contact", "email");
        String phone = str(b, "contact", "phone");
        checkEmail(email);
        checkPhone(phone);
        if (byEmail(email) != null) {
            throw error(409, "AccountExistsError", "An account with " + email + " already exists");
        }
        if (byPhone(phone) != null) {
            throw error(409, "AccountExistsError", "An account with this phone number already exists");
        }
        boolean webCheck = webVerificationRequired && !webVerifiedEmails.contains(email.toLowerCase());
        return ok("should_verify_phone", phone != null && !verifiedPhones.contains(digits(phone)),
                "webview_state", webCheck ? m("env", "verification", "stage", "signup") : null,
                "billing_type", "OPTIONAL",
                "above_cc_text", "Add a card now or later",
                "below_cc_text", "You won't be charged until you ride");
    }

    private Object validatePhone(JsonNode b) throws RiderBackend.ApiException {
        String phone = str(b, "phone");
        if (phone == null || phone.isEmpty()) {
            phone = str(b, "phone_details", "e164_format");
        }
        if (phone == null || digits(phone).length() < 7) {
            throw error(400, "ContactDataInvalid", "Please enter a valid phone number");
        }
        Rider me = authOrNull(b);
        Rider owner = byPhone(phone);
        if (owner != null && owner != me) {
            throw error(409, "AccountExistsError", "This phone number belongs to another account");
        }
        boolean verify = !verifiedPhones.contains(digits(phone));
        return ok("should_verify_phone", verify,
                "message", verify ? "We will send a code to " + phone : "Phone number confirmed");
    }

    private Object startVerification(JsonNode b) throws RiderBackend.ApiException {
        String phone = str(b, "phone");
        if (phone == null || digits(phone).length() < 7) {
            RiderBackend.ApiException e = error(400, "PhoneVerificationUserError", "Please enter a valid phone number");
            e.details.put("illegal_phone", true);
            throw e;
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        issuedCodes.put(digits(phone), code);
        System.out.println("Rider backend stand-in: verification code for " + phone + " is " + code);
        return ok("success", true);
    }

    private Object checkVerification(JsonNode b) throws RiderBackend.ApiException {
        String phone = digits(str(b, "phone"));
        String code = str(b, "verification_code");
        String issued = issuedCodes.get(phone);
        if (issued == null) {
            throw error(400, "PhoneVerificationGeneralError", "No code was sent to this number");
        }
        if (!issued.equals(code == null ? null : code.trim())) {
            throw error(400, "PhoneVerificationUserError", "The code is wrong, please try again");
        }
        issuedCodes.remove(phone);
        verifiedPhones.add(phone);
        return ok("success", true);
    }

    private Object create(JsonNode b) throws RiderBackend.ApiException {
        JsonNode info = at(b, "rider_info");
        String email = str(info, "contact", "email");
        String phone = str(info, "contact", "phone");
        String password = str(info, "password");
        checkEmail(email);
        checkPhone(phone);
        if (byEmail(email) != null || byPhone(phone) != null) {
            throw error(409, "AccountExistsError", "An account with these details already exists");
        }
        if (password == null || password.length() < 6) {
            throw error(400, "ContactDataInvalid", "The password must have at least 6 characters");
        }
        if (phone != null && !phone.isEmpty() && !verifiedPhones.contains(digits(phone))) {
            throw error(400, "PhoneVerificationUserError", "Please verify your phone number first");
        }
        Rider r = new Rider();
        r.id = mNextId++;
        r.token = newToken();
        r.email = email;
        r.password = password;
        r.firstName = str(info, "name", "first_name");
        r.lastName = str(info, "name", "last_name");
        r.phone = phone;
        r.isoCountryCode = str(info, "contact", "phone_details", "iso_country_code");
        r.countryPhoneCode = str(info, "contact", "phone_details", "country_phone_code");
        Boolean mailing = at(info, "contact", "subscribed_to_mailing_list").isBoolean()
                ? at(info, "contact", "subscribed_to_mailing_list").asBoolean() : null;
        r.mailingList = mailing != null && mailing;
        Persona personal = new Persona();
        personal.id = r.id * 100 + 1;
        personal.email = email;
        personal.type = "PERSONAL";
        r.personas.add(personal);
        r.activePersonaId = personal.id;
        riders.put(r.id, r);
        JsonNode method = at(info, "payment_method_details");
        if (method.isObject()) {
            mBackend.payments.add(r, method, personal);
        }
        String promo = str(info, "promo_code");
        String message = "Welcome, " + (r.firstName == null ? email : r.firstName) + "!";
        if (promo != null && !promo.isEmpty()) {
            message = mBackend.payments.applyPromo(r, promo);
        }
        return ok("account", account(r), "my_identity", identity(r), "message", message);
    }

    private Object login(JsonNode b) throws RiderBackend.ApiException {
        String email = str(b, "email");
        Rider r = byEmail(email);
        if (r == null || r.password == null || !r.password.equals(str(b, "password"))) {
            throw error(401, "AuthError", "Wrong e-mail or password");
        }
        r.token = newToken();
        return ok("account", account(r), "my_identity", identity(r));
    }

    private Object forgotPassword(JsonNode b) throws RiderBackend.ApiException {
        String email = str(b, "email");
        Rider r = email != null && !email.isEmpty() ? byEmail(email) : byPhone(str(b, "phone"));
        if (r == null) {
            throw error(400, "ContactDataInvalid", "We couldn't find an account with these details");
        }
        r.passwordResets++;
        return ok();
    }

    private Object changePassword(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        if (!r.password.equals(str(b, "current_password"))) {
            throw error(400, "ContactDataInvalid", "The current password is wrong");
        }
        String next = str(b, "new_password");
        if (next == null || next.length() < 6) {
            throw error(400, "ContactDataInvalid", "The new password must have at least 6 characters");
        }
        r.password = next;
        r.token = newToken();
        return ok("new_identity", identity(r), "message", "Your password was changed");
    }

    private Object getAccount(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        return ok("account", account(r), "personas", personas(r),
                "wav_info", m("is_wav_required", r.wav, "wav_title", "Wheelchair accessible vehicle"),
                "promo_code_info", m("menu_name", "Promo codes"),
                "buy_subscription_info", m("menu_name", "Ride passes"),
                "buy_rides_info", m("autorefill_header", "Auto-refill",
                        "autorefill_sub_header", "Top up when your balance runs low",
                        "autorefill_confirmation_text", "Turn on auto-refill?"),
                "credit_purchase_options", mBackend.payments.creditOptions(),
                "subscription_purchase_options", mBackend.payments.subscriptionOptions(),
                "rider_service_flag", 0,
                "waive_surcharge_threshold", 0);
    }

    private Object updateProfile(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        JsonNode p = at(b, "updated_rider_profile");
        String email = str(p, "contact", "email");
        String phone = str(p, "contact", "phone");
        // The app sends the number in national format, and in its details the international form
        // it was verified in (as sign-up sends it).
        if (phone != null && str(p, "contact", "phone_details", "e164_format") != null) {
            phone = str(p, "contact", "phone_details", "e164_format");
        }
        if (email != null && !email.equalsIgnoreCase(r.email)) {
            checkEmail(email);
            if (byEmail(email) != null) {
                throw error(409, "AccountExistsError", "An account with " + email + " already exists");
            }
            r.email = email;
            r.emailVerified = false;
        }
        if (phone != null && !digits(phone).equals(digits(r.phone))) {
            checkPhone(phone);
            if (!verifiedPhones.contains(digits(phone))) {
                throw error(400, "PhoneVerificationUserError", "Please verify the new phone number first");
            }
            r.phone = phone;
            r.isoCountryCode = str(p, "contact", "phone_details", "iso_country_code");
            r.countryPhoneCode = str(p, "contact", "phone_details", "country_phone_code");
        }
        if (str(p, "name", "first_name") != null) {
            r.firstName = str(p, "name", "first_name");
        }
        if (str(p, "name", "last_name") != null) {
            r.lastName = str(p, "name", "last_name");
        }
        if (at(p, "is_wav_required").isBoolean()) {
            r.wav = at(p, "is_wav_required").asBoolean();
        }
        if (at(p, "contact", "subscribed_to_mailing_list").isBoolean()) {
            r.mailingList = at(p, "contact", "subscribed_to_mailing_list").asBoolean();
        }
        return ok("message", "Your profile was updated", "rider_profile", profile(r));
    }

    private Object logout(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        r.token = null;
        return ok();
    }

    private Object resendEmail(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        if (r.emailVerified) {
            throw error(400, "EmailVerificationError", "Your e-mail address is already verified");
        }
        r.emailResends++;
        return ok("email_verification_state", emailState(r));
    }

    private Object addPersona(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        JsonNode np = at(b, "new_persona");
        Persona p = new Persona();
        p.id = r.id * 100 + r.personas.size() + 1;
        p.email = str(np, "email") != null ? str(np, "email") : r.email;
        checkEmail(p.email);
        p.type = str(np, "persona_type") != null ? str(np, "persona_type") : "SELF_BUSINESS";
        p.defaultPaymentMethodId = lng(np, "default_payment_method_id");
        r.personas.add(p);
        return ok("personas", personas(r), "new_persona_id", p.id);
    }

    private Object updatePersona(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        JsonNode up = at(b, "updated_persona");
        Persona p = persona(r, lng(up, "persona_id"));
        if (p == null) {
            throw error(404, "TException", "No such profile");
        }
        Long method = lng(up, "default_payment_method_id");
        if (method != null) {
            if (mBackend.payments.method(r, method) == null) {
                throw error(400, "CardDoesNotBelongToRiderError", "This payment method is not yours");
            }
            p.defaultPaymentMethodId = method;
        }
        if (str(up, "email") != null) {
            checkEmail(str(up, "email"));
            p.email = str(up, "email");
        }
        if (at(up, "autorefill").isBoolean()) {
            p.autoRefill = at(up, "autorefill").asBoolean();
        }
        if (at(up, "autorenew").isBoolean()) {
            p.autoRenew = at(up, "autorenew").asBoolean();
        }
        return ok("message", "Your profile was updated", "personas", personas(r));
    }

    private Object deletePersona(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        Persona p = persona(r, lng(b, "persona_id"));
        if (p == null || "PERSONAL".equals(p.type)) {
            throw error(400, "TException", "This profile cannot be removed");
        }
        r.personas.remove(p);
        if (r.activePersonaId == p.id) {
            r.activePersonaId = r.personas.get(0).id;
        }
        return ok();
    }

    private Object choosePersona(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        Persona p = persona(r, lng(b, "persona_id"));
        if (p == null) {
            throw error(404, "TException", "No such profile");
        }
        r.activePersonaId = p.id;
        return ok("personas", personas(r));
    }

    private Object validatePersonaEmail(JsonNode b) throws RiderBackend.ApiException {
        Rider r = auth(b);
        String email = str(b, "email");
        checkEmail(email);
        for (Persona p : r.personas) {
            if (email.equalsIgnoreCase(p.email) && !"PERSONAL".equals(p.type)) {
                throw error(409, "AccountExistsError", "A business profile with " + email + " already exists");
            }
        }
        return ok();
    }

    // ---- web pages the app opens in a WebView ----

    /** A page with a form posting the given fields back to the page's own path. */
    private static String formPage(String path, String message, String... fields) {
        StringBuilder html = new StringBuilder("<html><body><p>" + message + "</p><form method=\"post\" action=\"" + path + "\">");
        for (String field : fields) {
            html.append("<input name=\"").append(field).append("\">");
        }
        return html.append("<button type=\"submit\">Continue</button></form></body></html>").toString();
    }

    /**
     * The identity check of sign-up (/account/rider/webview/details names it): the rider confirms the
     * e-mail with an ID number; the post records the e-mail and redirects to the success URL.
     */
    private Object webVerificationPage(Map<String, String> q) {
        String path = "/web/verification/signup";
        String email = q.get("email");
        String id = q.get("id_number");
        if (email == null || id == null || !id.matches("\\d{6,}")) {
            return formPage(path, email == null ? "Confirm your identity" : "Please enter your ID number (6+ digits)",
                    "email", "id_number");
        }
        webVerifiedEmails.add(email.toLowerCase());
        String done = mBackend.getBaseUrl() + path.substring(1) + "/done";
        return new RiderBackend.Reply(302, "<a href=\"" + done + "\">Continue</a>", "Location", done);
    }

    /** Offers a web login (the tenant's login page) under this integration name. */
    void offerWebLogin(String name) {
        webLogins.add(name);
        String path = "/sso/" + name;
        mBackend.route(path, (b, q) -> webLoginPage(path, q));
        mBackend.route(path + "/done", (b, q) -> webLoginDone(q));
    }

    /** The integration as the configuration lists it: its login page and the URL it redirects to. */
    Map<String, Object> webLoginIntegration(String name) {
        String page = mBackend.getBaseUrl() + "sso/" + name;
        return m("integration_type", "IDM", "login_url", page, "redirect_url", page + "/done");
    }

    /** The login form; a post with the rider's e-mail and password redirects with a one-time code. */
    private Object webLoginPage(String path, Map<String, String> q) {
        Rider r = q.get("email") == null ? null : byEmail(q.get("email"));
        if (r == null || r.password == null || !r.password.equals(q.get("password"))) {
            return formPage(path, q.get("email") == null ? "Log in" : "Wrong e-mail or password", "email", "password");
        }
        String code = newToken();
        mWebLoginCodes.put(code, r.id);
        String done = mBackend.getBaseUrl() + path.substring(1) + "/done?code=" + code;
        return new RiderBackend.Reply(302, "<a href=\"" + done + "\">Continue</a>", "Location", done);
    }

    /** The redirect URL: exchanges the code for a new session, in the X-rider-account-data header. */
    private Object webLoginDone(Map<String, String> q) {
        Rider r = riders.get(mWebLoginCodes.remove(q.get("code")));
        if (r == null) {
            return new RiderBackend.Reply(400, "Unknown or used code");
        }
        r.token = newToken();
        String data = RiderBackend.MAPPER.valueToTree(m("existing_rider_account", m("whos_asking", identity(r)))).toString();
        return new RiderBackend.Reply(200, "Logged in", "X-rider-account-data", data);
    }
}

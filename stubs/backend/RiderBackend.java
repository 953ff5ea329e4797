// Stand-in for the rider app's backend server, for tests and the start command: a small HTTP
// server on 127.0.0.1 that answers the app's API paths (frontend/ViaApi.java) and the Google web
// API paths (frontend/GoogleApi.java) from in-memory state, computing each answer from the request.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server: routes each path to one of the area classes (accounts, city/config, rides, payments,
 * support/history, google) and writes their answers as JSON. Errors go out as a non-2xx status with
 * {"errorType": "&lt;class in via.rider.frontend.error&gt;", "errorMessage": "..."}.
 */
public class RiderBackend {

    public static final int DEFAULT_PORT = 8765;

    /** Handles one request: the JSON body (POST) and the query parameters (GET). */
    interface Route {
        Object handle(JsonNode body, Map<String, String> query) throws ApiException;
    }

    /** An error answer. */
    static class ApiException extends Exception {
        final int status;
        final String type;
        /** Extra fields the error carries (e.g. "illegal_phone"). */
        final Map<String, Object> details = new LinkedHashMap<>();

        ApiException(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    /** A web page answer with its own status and headers (a form's redirect, a login result header). */
    static class Reply {
        final int status;
        final String page;
        final Map<String, String> headers;

        Reply(int status, String page, String... headerPairs) {
            this.status = status;
            this.page = page;
            this.headers = new LinkedHashMap<>();
            for (int i = 0; i + 1 < headerPairs.length; i += 2) {
                headers.put(headerPairs[i], headerPairs[i + 1]);
            }
        }
    }

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Route> mRoutes = new java.util.concurrent.ConcurrentHashMap<>();
    /** The paths asked so far, in order. */
    private final List<String> mRequested = new ArrayList<>();
    private HttpServer mServer;
    public final LeanplumApi leanplum = new LeanplumApi(this);
    private int mPort;

    final Accounts accounts = new Accounts(this);
    final CityConfig city = new CityConfig(this);
    final Google google = new Google(this);
    final Rides rides = new Rides(this);
    final Payments payments = new Payments(this);
    final Support support = new Support(this);
    final Braintree braintree = new Braintree(this);
    final Adyen adyen = new Adyen(this);

    public RiderBackend() {
        accounts.register();
        city.register();
        google.register();
        rides.register();
        payments.register();
        support.register();
        braintree.register();
        adyen.register();
    }

    void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public synchronized RiderBackend start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        mPort = mServer.getAddress().getPort();
        return this;
    }

    /** Stops serving; a request still being answered finishes first (so the lock is not held while waiting). */
    public void stop() {
        HttpServer server;
        synchronized (this) {
            server = mServer;
            mServer = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return mPort;
    }

    /** http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mPort + "/";
    }

    /** Billing stand-in rule: purchases answer unpaid unless a test sets them paid. */
    public void setPurchasesPaid(boolean paid) {
        payments.purchasesPaid = paid;
    }

    /** PayPal is offered through this gateway: "Braintree" (the default) or "Adyen". */
    public void setPayPalProvider(String provider) {
        payments.payPalProvider = provider;
    }

    /** The configuration says payment methods are added on the web payment page (isWebPaymentProcessor). */
    public void setWebPaymentProcessor(boolean web) {
        city.webPaymentProcessor = web;
    }

    /** Sign-up asks for the identity check on the web page (the app's web verification). */
    public void setWebVerificationRequired(boolean required) {
        accounts.webVerificationRequired = required;
    }

    /** Whether this e-mail was confirmed on the sign-up identity-check page. */
    public synchronized boolean isWebVerified(String email) {
        return accounts.webVerifiedEmails.contains(email.toLowerCase());
    }

    /** The configuration offers a web login under this integration name, with its login page. */
    public void offerWebLogin(String name) {
        accounts.offerWebLogin(name);
    }

    /** The paths the app asked for so far, in order. */
    public synchronized List<String> getRequestedPaths() {
        return new ArrayList<>(mRequested);
    }

    /** The code last issued by /account/rider/phone/verification/start for a phone, or null. */
    public synchronized String getIssuedVerificationCode(String phone) {
        return accounts.issuedCodes.get(Accounts.digits(phone));
    }

    /** A rider's ride-credit balance in cents. */
    public synchronized long getBalanceCents(long riderId) {
        return accounts.riders.get(riderId).balanceCents;
    }

    /** The rider's latest ride: its status (SEARCHING_FOR_DRIVER ... FINISHED, CANCELLED), or null. */
    public synchronized String getLatestRideStatus(long riderId) {
        Rides.Ride r = rides.latest(riderId);
        return r == null ? null : r.status;
    }

    /** The rider's latest ride's rating, tip (cents), passenger count and cancellation fee (cents). */
    public synchronized Object[] getLatestRideOutcome(long riderId) {
        Rides.Ride r = rides.latest(riderId);
        return r == null ? null : new Object[]{r.rating, r.tipCents, r.p.passengers, r.cancelFeeCents};
    }

    /** The opening times (seconds) of the prescheduled rides the rider has booked and not cancelled. */
    public synchronized List<Long> getScheduledRideOpenings(long riderId) {
        List<Long> out = new ArrayList<>();
        for (Rides.Series s : rides.series.values()) {
            for (Rides.Scheduled sr : s.rides) {
                if (s.riderId == riderId) {
                    out.add(sr.opening);
                }
            }
        }
        return out;
    }

    /** Rides are offered now (the default), or only prebooked ones. */
    public synchronized void setOnDemandOpen(boolean open) {
        rides.onDemandOpen = open;
    }

    /** Holds up the van of the rider's ride in progress: its pickup ETA becomes this many seconds later. */
    public synchronized void delayVan(long riderId, long seconds) {
        rides.delayVan(riderId, seconds);
    }

    /** A rider's account as /account/rider/get answers it (balance, payment methods, pass), as JSON. */
    public synchronized JsonNode getRiderAccount(long riderId) {
        return MAPPER.valueToTree(accounts.account(accounts.riders.get(riderId)));
    }

    /** A rider's profiles as /account/rider/persona/* answer them (personas, active_persona_id), as JSON. */
    public synchronized JsonNode getPersonas(long riderId) {
        return MAPPER.valueToTree(accounts.personas(accounts.riders.get(riderId)));
    }

    /** What the stand-in holds for the rider with this e-mail (for tests to check), or null. */
    public synchronized Map<String, Object> getRider(String email) {
        Accounts.Rider r = accounts.byEmail(email);
        return r == null ? null : m("id", r.id, "token", r.token, "password", r.password,
                "first_name", r.firstName, "last_name", r.lastName, "phone", r.phone, "wav", r.wav,
                "mailing_list", r.mailingList, "email_resends", r.emailResends,
                "password_resets", r.passwordResets, "payment_methods", r.methods.size(),
                "personas", r.personas.size());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        RiderBackend backend = new RiderBackend().start(port);
        System.out.println("Rider backend stand-in listening on " + backend.getBaseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            JsonNode body = NullNode.getInstance();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                byte[] bytes = in.readAllBytes();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    // A web page's form post: its fields are read like query parameters.
                    query.putAll(query(new String(bytes, StandardCharsets.UTF_8)));
                } else if (bytes.length > 0) {
                    body = MAPPER.readTree(bytes);
                }
            } catch (IOException e) {
                throw new ApiException(400, "TException", "Request body is not JSON");
            }
            Route route = mRoutes.get(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            if (route == null) {
                throw new ApiException(404, "TException", "No such path: " + path);
            }
            synchronized (this) {
                mRequested.add(path);
                answer = route.handle(body == null ? NullNode.getInstance() : body, query);
            }
        } catch (ApiException e) {
            status = e.status;
            Map<String, Object> error = m("errorType", e.type, "errorMessage", e.getMessage(), "frontendError", e.getMessage());
            error.putAll(e.details);
            answer = error;
        } catch (RuntimeException e) {
            status = 500;
            answer = m("errorType", "TException", "errorMessage", String.valueOf(e));
        }
        if (answer instanceof Reply) {
            status = ((Reply) answer).status;
            ((Reply) answer).headers.forEach(exchange.getResponseHeaders()::set);
            answer = ((Reply) answer).page;
        }
        boolean page = answer instanceof String;
        byte[] out = page ? ((String) answer).getBytes(StandardCharsets.UTF_8) : MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- small JSON helpers shared by the area classes ----

    /** An ordered map from key/value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    /** A response body: the given fields after a fresh "uuid" (every response class has one). */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m(kv);
        Map<String, Object> out = m("uuid", uuid());
        out.putAll(map);
        return out;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }

    /** The node at a path of keys, or a missing node. */
    static JsonNode at(JsonNode node, String... keys) {
        JsonNode n = node;
        for (String k : keys) {
            n = n == null ? null : n.get(k);
        }
        return n == null ? com.fasterxml.jackson.databind.node.MissingNode.getInstance() : n;
    }

    static String str(JsonNode node, String... keys) {
        JsonNode n = at(node, keys);
        return n.isMissingNode() || n.isNull() ? null : n.asText();
    }

    static Long lng(JsonNode node, String... keys) {
        JsonNode n = at(node, keys);
        return n.isMissingNode() || n.isNull() || !(n.isNumber() || n.asText().matches("-?\\d+")) ? null : n.asLong();
    }

    static Double dbl(JsonNode node, String... keys) {
        JsonNode n = at(node, keys);
        return n.isMissingNode() || n.isNull() || n.asText().isEmpty() ? null : n.asDouble();
    }

    static ApiException error(int status, String type, String message) {
        return new ApiException(status, type, message);
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    static String uuid() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Price text in dollars from cents, e.g. 1250 -> "$12.50". */
    static String money(long cents) {
        return String.format(java.util.Locale.US, "$%d.%02d", cents / 100, Math.abs(cents % 100));
    }
}

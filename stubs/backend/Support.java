// Stand-in for the rider app's backend server, for tests and the start command: ride and payment
// history, ride details, support action lists and actions (refunds, fee disputes, lost items).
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
 * History is the rider's payment events (rides, cancellation fees, tips, purchases, refunds),
 * newest first. A refund or fee dispute is granted once per ride, as ride credit.
 */
class Support {

    private final RiderBackend mBackend;
    /** Lost-item reports: ride ids. */
    final List<Long> lostItemReports = new ArrayList<>();

    Support(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/ops/rider/payment/history", (b, q) -> history(b));
        mBackend.route("/ops/rider/ride/details", (b, q) -> {
            Rides.Ride r = mBackend.rides.myRide(b, lng(b, "ride_id"));
            return ok("ride_history_details", details(r));
        });
        mBackend.route("/account/rider/live_support/action_list/get", (b, q) -> actionList(b));
        mBackend.route("/account/rider/live_support/action_view/get", (b, q) -> actionView(b));
        mBackend.route("/account/rider/live_support/action/execute", (b, q) -> execute(b));
        mBackend.route("/rider/trip/support/action_list", (b, q) -> tripActions(b));
    }

    private Map<String, Object> details(Rides.Ride r) {
        return m("ride_id", r.id, "pickup_ts", r.p.pickupTs, "passengers_count", r.p.passengers,
                "origin_address", list(r.p.oDesc.split(",")[0], r.p.oDesc),
                "destination_address", list(r.p.dDesc.split(",")[0], r.p.dDesc),
                "driver_name", "SEARCHING_FOR_DRIVER".equals(r.status) ? null : "Your driver",
                "ride_cost_str", money("CANCELLED".equals(r.status) ? r.cancelFeeCents : r.p.cost),
                "ride_supplier", r.p.supplier, "persona_type", "PERSONAL",
                "live_support_component", m("title", "Problem with this ride?", "button_title", "Get help"));
    }

    private Object history(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        double start = at(b, "start_ts").asDouble(0);
        int count = at(b, "number_of_events").asInt(20);
        List<Object> out = new ArrayList<>();
        Long last = null;
        for (int i = rider.events.size() - 1; i >= 0 && out.size() < Math.max(1, count); i--) {
            Payments.Event e = rider.events.get(i);
            if (start > 0 && e.ts >= start) {
                continue;
            }
            long total = e.directCents + e.creditCents;
            Rides.Ride ride = e.rideId == null ? null : mBackend.rides.rides.get(e.rideId);
            out.add(m("payment_event_type", e.type, "event_ts", e.ts,
                    "direct_amount", e.directCents, "direct_amount_str", money(e.directCents),
                    "credit_amount", e.creditCents, "credit_amount_str", money(Math.abs(e.creditCents)),
                    "amount_str", (total < 0 ? "+" : "") + money(Math.abs(total)),
                    "payment_method_type", e.method == null ? null : Payments.code(e.method.type),
                    "payment_method_name", e.method == null ? (e.creditCents != 0 ? "Ride credit" : null) : e.method.name,
                    "card_four_digits", e.method == null ? null : e.method.lastFour,
                    "is_failed", false, "is_post_ride", ride != null && "FINISHED".equals(ride.status),
                    "is_waived", total == 0, "ride_history_details", ride == null ? null : details(ride)));
            last = e.ts;
        }
        return ok("payment_events", out, "last_event_ts", last == null ? null : (double) last);
    }

    /** The actions that fit a ride (none given: the general ones). */
    private List<String[]> actions(Rides.Ride r) {
        List<String[]> out = new ArrayList<>();
        if (r != null && "FINISHED".equals(r.status)) {
            out.add(new String[]{"refund_request", "I was overcharged", "Ask for a refund of " + money(r.p.cost), "ActionTypeView", "REFUND"});
            out.add(new String[]{"lost_item", "I lost an item", "We'll contact the driver", "ActionTypeView", "RIDE"});
        }
        if (r != null && "CANCELLED".equals(r.status) && r.cancelFeeCents > 0) {
            out.add(new String[]{"dispute_cancel_fee", "Dispute the cancellation fee", money(r.cancelFeeCents) + " was charged", "ActionTypeView", "RIDE_CANCELLED"});
        }
        out.add(new String[]{"help_center", "Help centre", "Answers to common questions", "ActionTypeHelpCenter", "GENERAL"});
        out.add(new String[]{"email_support", "E-mail us", "support@example.com", "ActionTypeEmail", "GENERAL"});
        return out;
    }

    private Rides.Ride rideOf(JsonNode b) throws RiderBackend.ApiException {
        Long id = lng(b, "ride_id");
        return id == null ? null : mBackend.rides.myRide(b, id);
    }

    private String[] action(Rides.Ride r, String id) throws RiderBackend.ApiException {
        for (String[] a : actions(r)) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        throw error(400, "TException", "No such support action for this ride: " + id);
    }

    private Object actionList(JsonNode b) throws RiderBackend.ApiException {
        mBackend.accounts.auth(b);
        Rides.Ride r = rideOf(b);
        String base = mBackend.getBaseUrl();
        List<Object> out = new ArrayList<>();
        for (String[] a : actions(r)) {
            out.add(m("action_id", a[0], "item_title", a[1], "item_subtitle", a[2], "item_icon", a[4],
                    "action_info", m("action_list_type", a[3], "action_title", a[1], "action_parameters",
                            m("action_view_title", a[1], "support_email", "support@example.com",
                                    "help_center_url", base + "legal/faq", "url", base + "legal/faq",
                                    "support_action_big_icon", a[4]))));
        }
        return ok("actions_list", out);
    }

    private Object actionView(JsonNode b) throws RiderBackend.ApiException {
        mBackend.accounts.auth(b);
        Rides.Ride r = rideOf(b);
        String[] a = action(r, str(b, "action_id"));
        return ok("header", a[1], "sub_header", a[2], "action_button_title", "Send",
                "ride_summary", r == null ? null : m("ride_id", r.id,
                        "amount_charged_str", money("CANCELLED".equals(r.status) ? r.cancelFeeCents : r.p.cost),
                        "origin", r.p.oDesc, "destination", r.p.dDesc,
                        "ride_occurrence_description", m("text", "Ride on", "timestamp", r.p.pickupTs)),
                "execute_action", m("action_details_type", "ActionDetailsServer"),
                "go_to_history_text", "Back to history");
    }

    private Object execute(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Rides.Ride r = rideOf(b);
        String[] a = action(r, str(b, "action_id"));
        String body;
        switch (a[0]) {
            case "refund_request":
            case "dispute_cancel_fee":
                long cents = "refund_request".equals(a[0]) ? r.p.cost : r.cancelFeeCents;
                for (Payments.Event e : rider.events) {
                    if ("REFUND".equals(e.type) && r.id == (e.rideId == null ? -1 : e.rideId)) {
                        throw error(400, "TException", "Ride " + r.id + " was already refunded");
                    }
                }
                rider.balanceCents += cents;
                Payments.Event e = new Payments.Event();
                e.type = "REFUND";
                e.ts = nowSec();
                e.rideId = r.id;
                e.creditCents = -cents;
                rider.events.add(e);
                body = money(cents) + " was added to your ride credit.";
                break;
            case "lost_item":
                lostItemReports.add(r.id);
                body = "We told the driver of ride " + r.id + " and will be in touch.";
                break;
            default:
                body = "We received your request.";
                break;
        }
        return ok("title", "Done", "body", body, "confirmation_text", body, "buttons", list(m("text", "OK")),
                "support_action_response_icon", a[4]);
    }

    private Object tripActions(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        String status = str(b, "ride_status");
        String base = mBackend.getBaseUrl();
        List<Object> out = new ArrayList<>();
        Long rideId = mBackend.rides.active.get(rider.id);
        if ("ACCEPTED".equals(status) && rideId != null) {
            out.add(m("action_id", "CallDriver", "item_title", "Call the driver",
                    "action", m("trip_action_parameters", m("masked_phone", String.format("+1555010%04d", rideId % 10000)))));
        }
        out.add(m("action_id", "OpenChat", "item_title", "Chat with us",
                "action", m("trip_action_parameters", m("zopim_chat_account_key", "stand-in-chat"))));
        out.add(m("action_id", "OpenHelpCenter", "item_title", "Help centre",
                "action", m("trip_action_parameters", m("help_center_url", base + "legal/faq"))));
        return ok("header_text", "How can we help?", "support_actions_list", out);
    }
}

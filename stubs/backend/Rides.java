// Stand-in for the rider app's backend server, for tests and the start command: booking (proposals,
// accept, heartbeat-driven ride states, cancel, route, boarding, driver call, passenger count),
// prescheduled rides, multileg legs, timetable, feedback and tipping.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.RiderBackend.at;
import static backend.RiderBackend.dbl;
import static backend.RiderBackend.error;
import static backend.RiderBackend.list;
import static backend.RiderBackend.lng;
import static backend.RiderBackend.m;
import static backend.RiderBackend.money;
import static backend.RiderBackend.nowSec;
import static backend.RiderBackend.ok;
import static backend.RiderBackend.str;

/**
 * Proposals are priced from the distance (BASE_CENTS + CENTS_PER_KM per km; each extra passenger
 * half that) and timed at VAN_SPEED_MPS. An accepted ride moves on each heartbeat of its rider:
 * searching for a driver (one heartbeat) -> ACCEPTED with a van that reaches the pickup in
 * STEPS heartbeats (a boarding pass is issued once it is there; until then the sheet shows the driver)
 * -> BOARDED (by /rider/trip/ride/board or one heartbeat after the van arrived)
 * -> STEPS heartbeats to the drop-off -> FINISHED (reported with feedback_ride).
 */
class Rides {

    static final long BASE_CENTS = 250;
    static final long CENTS_PER_KM = 120;
    static final int MAX_PASSENGERS = 4;
    static final double VAN_SPEED_MPS = 8;
    static final int STEPS = 3;
    static final long CANCEL_FEE_CENTS = 200;
    static final long PROPOSAL_LIFETIME_SEC = 300;
    static final long SLOT_SEC = 1800;
    /** How far ahead prescheduled slots are offered, so a weekly series can hold several rides. */
    static final long PRESCHEDULE_DAYS = 28;

    /** A priced trip offered to a rider (also the base of a ride). */
    static class Proposal {
        long id;
        long riderId;
        String supplier;
        double oLat, oLng, dLat, dLng;
        String oDesc, dDesc;
        int passengers;
        long cost;
        long issueTs;
        long pickupTs;
        long dropoffTs;
    }

    /** A booked ride. */
    static class Ride {
        long id;
        Proposal p;
        String status;
        int step;
        boolean arrived;
        double vanLat, vanLng;
        long vanHereTs;
        boolean feedbackGiven;
        Integer rating;
        String comments;
        Long tipCents;
        long cancelFeeCents;
        long endTs;
        int driverCalls;
        String travelReason;
        /** The pickup ETA given at booking, and the later one last reported as a delay. */
        long bookedPickupTs;
        long lateReportedTs;
    }

    /** A booked prescheduled ride of a series. */
    static class Scheduled {
        long id;
        long seriesId;
        long opening;
        long closing;
        String method;
    }

    /** A prescheduled series: the trip and its type (OT once, D daily, W weekly). */
    static class Series {
        long id;
        long riderId;
        Proposal trip;
        String type;
        final List<Scheduled> rides = new ArrayList<>();
    }

    final Map<Long, Proposal> proposals = new LinkedHashMap<>();
    final Map<Long, Ride> rides = new LinkedHashMap<>();
    final Map<Long, Series> series = new LinkedHashMap<>();
    /** Rider id -> the ride in progress. */
    final Map<Long, Long> active = new LinkedHashMap<>();
    /** Whether rides are offered now; when closed, riders may still prebook (setOnDemandOpen). */
    boolean onDemandOpen = true;
    private long mNextProposalId = 5001;
    private long mNextRideId = 7001;
    private long mNextSeriesId = 9001;
    private long mNextScheduledId = 9501;
    private final RiderBackend mBackend;

    Rides(RiderBackend backend) {
        mBackend = backend;
    }

    void register() {
        mBackend.route("/ops/rider/proposal/get", (b, q) -> getProposals(b));
        mBackend.route("/ops/rider/proposal/accept", (b, q) -> accept(b));
        mBackend.route("/ops/rider/proposal/cancel", (b, q) -> cancelProposal(b));
        mBackend.route("/ops/rider/heartbeat", (b, q) -> heartbeat(b));
        mBackend.route("/ops/rider/ride/cancel", (b, q) -> cancel(b, true));
        mBackend.route("/ops/rider/ride/cancel/fee", (b, q) -> cancel(b, false));
        mBackend.route("/ops/rider/route/get", (b, q) -> route(b));
        mBackend.route("/rider/trip/ride/board", (b, q) -> board(b));
        mBackend.route("/ops/rider/ride/request_driver_call", (b, q) -> driverCall(b));
        mBackend.route("/ops/rider/maskedphone", (b, q) -> maskedPhone(b));
        mBackend.route("/rider/trip/passengercountchange/estimate", (b, q) -> estimateCount(b));
        mBackend.route("/rider/trip/passengercountchange/update", (b, q) -> updateCount(b));
        for (String outcome : new String[]{"confirmed", "dismissed", "rebook"}) {
            mBackend.route("/rider/trip/passengercountchange/" + outcome, (b, q) -> {
                Ride r = myRide(b, lng(b, "ride_id"));
                return ok("ride_id", r.id, "success", true);
            });
        }
        mBackend.route("/ops/rider/ride/personal_meter/info", (b, q) -> personalMeter(b));
        mBackend.route("/ops/rider/payment/breakdown", (b, q) -> breakdown(b));
        mBackend.route("/rider/trip/timeslots_methods", (b, q) -> ok("supported_timeslots_methods", list("departure", "arrival")));
        mBackend.route("/ops/rider/proposal/prescheduled/timeslots", (b, q) -> timeslots(b));
        mBackend.route("/ops/rider/proposal/prescheduled/recurring/validate", (b, q) -> validateSeries(b));
        mBackend.route("/ops/rider/proposal/prescheduled/recurring/book", (b, q) -> bookSeries(b));
        mBackend.route("/ops/rider/proposal/prescheduled/recurring/cancel", (b, q) -> cancelScheduled(b));
        mBackend.route("/ops/rider/proposal/prescheduled/recurring/edit", (b, q) -> editScheduled(b));
        mBackend.route("/ops/rider/ride/prescheduled/get", (b, q) -> scheduledList(b));
        mBackend.route("/ops/rider/ride/prescheduled/recurring/get", (b, q) -> scheduledList(b));
        mBackend.route("/trip/legs_details", (b, q) -> legs(b));
        mBackend.route("/public_transit/timetable/get", (b, q) -> timetable(b));
        mBackend.route("/ops/rider/ride/feedbackparams", (b, q) -> feedbackParams(b));
        mBackend.route("/ops/rider/ride/post_ride_data/get", (b, q) -> feedbackParams(b));
        mBackend.route("/ops/rider/ride/feedback", (b, q) -> feedback(b));
        mBackend.route("/ops/rider/ride/feedbackdetails", (b, q) -> {
            Ride r = myRide(b, lng(b, "ride_id"));
            r.comments = str(b, "explanation");
            return ok("feedback_response_text", "Thanks, we passed your note on ride " + r.id + " to our team.");
        });
        mBackend.route("/ops/rider/ride/tipping", (b, q) -> tipping(b));
        mBackend.route("/ops/rider/ride/tipping/post_ride", (b, q) -> tipping(b));
        mBackend.route("/ops/rider/ride/summary", (b, q) -> summary(b));
    }

    // ---- pricing and JSON pieces ----

    static long price(double meters, int passengers) {
        long one = BASE_CENTS + Math.round(meters / 1000 * CENTS_PER_KM);
        return one + (Math.max(1, passengers) - 1) * one / 2;
    }

    static double meters(Proposal p) {
        return Google.meters(p.oLat, p.oLng, p.dLat, p.dLng);
    }

    private String describe(JsonNode place, double lat, double lng) {
        String given = str(place, "geocoded_address");
        return given != null && !given.isEmpty() ? given : mBackend.google.nearest(lat, lng).full();
    }

    private static Map<String, Object> place(double lat, double lng, String desc) {
        return m("latlng", m("lat", lat, "lng", lng), "description", desc, "short_description", desc.split(",")[0],
                "title", desc.split(",")[0], "address", m("full_address", desc));
    }

    private static Map<String, Object> stop(long ts, double lat, double lng, String desc) {
        long mins = Math.max(0, (ts - nowSec() + 59) / 60);
        return m("eta_ts", (double) ts, "internal_eta_ts", ts * 1000, "eta_description", mins + " min",
                "eta_description_list", list(String.valueOf(mins), "min"), "description_prefix", "in",
                "time_to_completion", (double) Math.max(0, ts - nowSec()),
                "location", place(lat, lng, desc), "walking_distance_in_meters", 0);
    }

    private Map<String, Object> rideInfo(Proposal p, Ride r) {
        Map<String, Object> info = m("rider_id", p.riderId, "n_passengers", p.passengers,
                "origin", place(p.oLat, p.oLng, p.oDesc), "destination", place(p.dLat, p.dLng, p.dDesc),
                "pickup", stop(p.pickupTs, p.oLat, p.oLng, p.oDesc), "dropoff", stop(p.dropoffTs, p.dLat, p.dLng, p.dDesc),
                "ride_cost", p.cost, "ride_cost_str", money(p.cost),
                "personal_meter", m("currency", "USD", "meter", money(p.cost)),
                "booking_pickup_header", "Pickup", "booking_eta_header", "Arrival", "booking_cost_header", "Price",
                "cancel_ride_button_text", "Cancel ride", "board_ride_button_text", "I'm on board",
                "show_tipping", true, "seconds_to_no_show", 120,
                "gsv_lat", p.oLat, "gsv_lng", p.oLng, "gsv_heading", bearing(p.oLat, p.oLng, p.dLat, p.dLng));
        if (r != null && !"SEARCHING_FOR_DRIVER".equals(r.status)) {
            long driver = 300 + r.id % 100;
            info.put("driver_id", driver);
            info.put("van_id", 400 + r.id % 100);
            info.put("driver_info", m("name", m("first_name", DRIVERS[(int) (r.id % DRIVERS.length)], "last_name", "D")));
            info.put("van_info", m("van_id", 400 + r.id % 100, "plate_number", "SC-" + (1000 + r.id % 9000),
                    "plate_number_str", "SC-" + (1000 + r.id % 9000), "van_model", "White minivan",
                    "current_location", place(r.vanLat, r.vanLng, mBackend.google.nearest(r.vanLat, r.vanLng).full()),
                    "qr_code", (int) (r.id % 10000)));
            info.put("driver_state", m("state", "assigned", "title", "Your driver is on the way"));
        }
        return info;
    }

    /** The street view's heading at the pickup: the compass bearing of the drop-off from there. */
    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static final String[] DRIVERS = {"Alex", "Sam", "Robin", "Kim", "Jordan"};

    private Map<String, Object> proposalJson(Proposal p) {
        long now = nowSec();
        return m("proposal_id", p.id, "proposal_uuid", "proposal-" + p.id, "ride_info", rideInfo(p, null),
                "issue_ts", (double) p.issueTs, "expiry_ts", (double) (p.issueTs + PROPOSAL_LIFETIME_SEC),
                "time_to_expiry", (double) Math.max(0, p.issueTs + PROPOSAL_LIFETIME_SEC - now),
                "type", p.supplier, "is_new", true, "description_label", "VIA_PRIVATE".equals(p.supplier) ? "Private ride" : "Shared ride");
    }

    Map<String, Object> statusInfo(Ride r) {
        boolean fee = "ACCEPTED".equals(r.status);
        return m("ride_id", r.id, "ride_info", rideInfo(r.p, r), "status", r.status,
                "cancellation_spec", m("cancellation_fee_str", money(fee ? CANCEL_FEE_CENTS : 0),
                        "issue_ts", (double) nowSec(), "cancellation_cliff_ts", (double) r.p.pickupTs,
                        "time_to_cliff", (double) Math.max(0, r.p.pickupTs - nowSec())),
                "show_masked_number", true, "van_is_here_notification_ts", r.vanHereTs,
                "end_ride_feedback_message", "FINISHED".equals(r.status) ? "How was your ride?" : null);
    }

    /** A proposal computed from the trip in a request (origin/destination PlaceLocations). */
    private Proposal trip(Accounts.Rider rider, JsonNode origin, JsonNode destination, Integer passengers,
                          String supplier, long pickupTs) throws RiderBackend.ApiException {
        Double oLat = dbl(origin, "latlng", "lat"), oLng = dbl(origin, "latlng", "lng");
        Double dLat = dbl(destination, "latlng", "lat"), dLng = dbl(destination, "latlng", "lng");
        if (oLat == null || oLng == null || mBackend.city.polygonAt(oLat, oLng) == null) {
            throw error(400, "OriginInvalid", "Pickup is outside the service area");
        }
        if (dLat == null || dLng == null || mBackend.city.polygonAt(dLat, dLng) == null) {
            throw error(400, "RideRequestRefused", "Drop-off is outside the service area");
        }
        int n = passengers == null ? 1 : passengers;
        if (n < 1 || n > MAX_PASSENGERS) {
            throw error(400, "RideRequestRefused", "Up to " + MAX_PASSENGERS + " passengers can ride together");
        }
        Proposal p = new Proposal();
        p.id = mNextProposalId++;
        p.riderId = rider.id;
        p.supplier = supplier;
        p.oLat = oLat;
        p.oLng = oLng;
        p.dLat = dLat;
        p.dLng = dLng;
        p.oDesc = describe(origin, oLat, oLng);
        p.dDesc = describe(destination, dLat, dLng);
        p.passengers = n;
        boolean priv = "VIA_PRIVATE".equals(supplier);
        p.cost = price(meters(p), n) * (priv ? 2 : 1);
        p.issueTs = nowSec();
        double toPickup = Google.meters(CityConfig.CENTER_LAT, CityConfig.CENTER_LNG, oLat, oLng) + 1000;
        p.pickupTs = pickupTs > 0 ? pickupTs : p.issueTs + Math.round(toPickup / VAN_SPEED_MPS) + 60;
        p.dropoffTs = p.pickupTs + Math.round(meters(p) * (priv ? 1.0 : 1.3) / VAN_SPEED_MPS) + 60;
        proposals.put(p.id, p);
        return p;
    }

    private Ride activeRide(Accounts.Rider rider) {
        Long id = active.get(rider.id);
        return id == null ? null : rides.get(id);
    }

    /** A ride of the asking rider; the active ride when no id is given. NoSuchRide otherwise. */
    Ride myRide(JsonNode b, Long rideId) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Ride r = rideId == null ? activeRide(rider) : rides.get(rideId);
        if (r == null || r.p.riderId != rider.id) {
            throw error(404, "NoSuchRide", "No such ride" + (rideId == null ? "" : ": " + rideId));
        }
        return r;
    }

    /** The rider's latest ride of any status, or null. */
    Ride latest(long riderId) {
        Ride last = null;
        for (Ride r : rides.values()) {
            if (r.p.riderId == riderId) {
                last = r;
            }
        }
        return last;
    }

    /** The rider's latest finished ride (for calls that name none). */
    private Ride lastFinished(Accounts.Rider rider) {
        Ride last = null;
        for (Ride r : rides.values()) {
            if (r.p.riderId == rider.id && "FINISHED".equals(r.status)) {
                last = r;
            }
        }
        return last;
    }

    // ---- booking ----

    /** A van found for the ride: it sets out from ~1.6 km north-east of the pickup. */
    private static void assignVan(Ride r) {
        r.status = "ACCEPTED";
        r.step = 0;
        r.vanLat = r.p.oLat + 0.012;
        r.vanLng = r.p.oLng + 0.012;
    }

    private Object getProposals(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        if (activeRide(rider) != null) {
            throw error(409, "DoubleBookingError", "You already have a ride booked");
        }
        if (!onDemandOpen) {
            throw error(400, "RideRequestRefused", "No rides right now. Schedule one for later.");
        }
        JsonNode req = at(b, "ride_request");
        Long n = lng(req, "n_passengers");
        Proposal shared = trip(rider, at(req, "origin"), at(req, "destination"), n == null ? null : n.intValue(), "VIA", 0);
        List<Object> list = new ArrayList<>();
        // a shared ride is booked first and its driver found after (PENDING); a private one gets
        // its van at once (IMMEDIATE)
        list.add(m("proposal_type", "PENDING", "proposal", proposalJson(shared), "ride_supplier", "VIA",
                "currency", "USD", "category_label", "Shared", "ride_category_label", "Shared ride",
                "call_to_action_button_text", "Book shared ride"));
        boolean multiple = !at(b, "support_multiple_proposals").isBoolean() || at(b, "support_multiple_proposals").asBoolean();
        if (multiple) {
            Proposal priv = trip(rider, at(req, "origin"), at(req, "destination"), n == null ? null : n.intValue(), "VIA_PRIVATE", 0);
            list.add(m("proposal_type", "IMMEDIATE", "proposal", proposalJson(priv), "ride_supplier", "VIA_PRIVATE",
                    "currency", "USD", "category_label", "Private", "ride_category_label", "Private ride",
                    "is_2nd_proposal", true, "call_to_action_button_text", "Book private ride"));
        }
        addMultiLegProposal(rider, req, n, list);
        addPublicTransportProposal(rider, req, n, list);
        return ok("proposal", proposalJson(shared), "proposals", list, "ride_supplier", "VIA", "currency_code", "USD",
                "zoom_time_in_seconds", 10, "expense_code_type", "NONE",
                "pricing_message", money(shared.cost) + " for " + Math.round(meters(shared) / 100) / 10.0 + " km");
    }

    private Object accept(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Proposal p = proposals.get(lng(b, "proposal_id"));
        if (p == null || p.riderId != rider.id) {
            throw error(400, "ProposalAcceptanceRefused", "This offer is no longer available");
        }
        if (nowSec() > p.issueTs + PROPOSAL_LIFETIME_SEC) {
            throw error(400, "ProposalAcceptanceRefused", "This offer has expired, please ask again");
        }
        if (activeRide(rider) != null) {
            throw error(409, "DoubleBookingError", "You already have a ride booked");
        }
        if (mBackend.payments.defaultMethod(rider) == null && rider.balanceCents < p.cost) {
            throw error(402, "PaymentError", "Please add a payment method first");
        }
        proposals.remove(p.id);
        Ride r = new Ride();
        r.id = mNextRideId++;
        r.p = p;
        r.status = "SEARCHING_FOR_DRIVER";
        r.bookedPickupTs = p.pickupTs;
        if ("VIA_PRIVATE".equals(p.supplier)) {
            assignVan(r);
        }
        rides.put(r.id, r);
        active.put(rider.id, r.id);
        return ok("ride_supplier", p.supplier, "ride_details", statusInfo(r), // a van found at once needs no message
                "accept_proposal_message", "SEARCHING_FOR_DRIVER".equals(r.status) ? "Booked! We're finding your driver." : null);
    }

    private Object cancelProposal(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Long id = lng(b, "proposal_id");
        Ride r = activeRide(rider);
        if (r != null && "SEARCHING_FOR_DRIVER".equals(r.status) && id != null && r.p.id == id) {
            finish(r, "CANCELLED");
            proposals.put(r.p.id, r.p); // the app offers the proposal again; it stays open until it expires
            return ok("message", "Your request was cancelled");
        }
        if (proposals.remove(id) == null) {
            throw error(404, "NoSuchRide", "No such request: " + id);
        }
        return ok("message", "Your request was cancelled");
    }

    /** Ends a ride and records it in the rider's history. */
    private void finish(Ride r, String status) {
        r.status = status;
        r.endTs = nowSec();
        active.remove(r.p.riderId);
        Accounts.Rider rider = mBackend.accounts.riders.get(r.p.riderId);
        long amount = "FINISHED".equals(status) ? r.p.cost : r.cancelFeeCents;
        if ("FINISHED".equals(status) || amount > 0) {
            mBackend.payments.charge(rider, amount, "FINISHED".equals(status) ? "RIDE" : "RIDE_CANCEL", r.id);
        }
    }

    private static double toward(double from, double to, int stepsLeft) {
        return stepsLeft <= 1 ? to : from + (to - from) / stepsLeft;
    }

    private Object heartbeat(JsonNode b) {
        Accounts.Rider rider = mBackend.accounts.authOrNull(b);
        Map<String, Object> out = ok("timestamp", System.currentTimeMillis());
        if (rider == null) {
            return out;
        }
        out.put("prescheduled_rides_count", upcoming(rider).size());
        out.put("trip_support", m("get_help_text", "Need help?", "show_chat_support_icon", true, "show_help_center", true));
        Ride r = activeRide(rider);
        if (r == null) {
            return out;
        }
        reportDelay(r, out);
        switch (r.status) {
            case "SEARCHING_FOR_DRIVER":
                if (r.step++ > 0) {
                    assignVan(r);
                }
                break;
            case "ACCEPTED":
                if (r.arrived) {
                    r.status = "BOARDED";
                    r.step = 0;
                } else {
                    r.step++;
                    r.vanLat = toward(r.vanLat, r.p.oLat, STEPS - r.step + 1);
                    r.vanLng = toward(r.vanLng, r.p.oLng, STEPS - r.step + 1);
                    r.arrived = r.step >= STEPS;
                    if (r.arrived) {
                        r.vanHereTs = nowSec();
                        r.p.pickupTs = nowSec();
                    }
                }
                break;
            case "BOARDED":
                r.step++;
                r.vanLat = toward(r.vanLat, r.p.dLat, STEPS - r.step + 1);
                r.vanLng = toward(r.vanLng, r.p.dLng, STEPS - r.step + 1);
                if (r.step >= STEPS) {
                    r.p.dropoffTs = nowSec();
                    finish(r, "FINISHED");
                    out.put("feedback_ride", r.id);
                }
                break;
            default:
                break;
        }
        out.put("ride_supplier", r.p.supplier);
        out.put("route_identifier", "ride-" + r.id);
        if ("SEARCHING_FOR_DRIVER".equals(r.status)) {
            out.put("pending_ride_status", r.status);
            out.put("proposal_id", r.p.id);
        } else {
            out.put("current_ride_details", statusInfo(r));
        }
        if ("ACCEPTED".equals(r.status)) {
            out.put("passenger_count_change_info", m("passenger_count_change_enabled", true));
        }
        if ("ACCEPTED".equals(r.status) && r.arrived) {
            out.put("boarding_pass", m("boarding_code", String.valueOf(r.id % 10000),
                    "boarding_pass_instructions", "Show this code to your driver",
                    "pop_up_display", r.arrived, "boarding_pass_time_str", r.arrived ? "Your van is here" : "Arriving soon"));
        }
        return out;
    }

    /** A van held up on its way (a test's call): the ride's pickup ETA moves this much later. */
    void delayVan(long riderId, long seconds) {
        Ride r = rides.get(active.get(riderId));
        r.p.pickupTs += seconds;
    }

    /** Once per new, later pickup ETA of a van on its way: the message the app shows (long_eta_diss_msg). */
    private static void reportDelay(Ride r, Map<String, Object> out) {
        if ("ACCEPTED".equals(r.status) && !r.arrived && r.p.pickupTs > r.bookedPickupTs && r.p.pickupTs != r.lateReportedTs) {
            r.lateReportedTs = r.p.pickupTs;
            long late = (r.p.pickupTs - r.bookedPickupTs + 59) / 60;
            out.put("long_eta_diss_msg", "Your driver is running late: pickup is now about " + late + " min later than when you booked.");
        }
    }

    private Object cancel(JsonNode b, boolean doIt) throws RiderBackend.ApiException {
        Ride r = myRide(b, lng(b, "ride_id"));
        if (!"SEARCHING_FOR_DRIVER".equals(r.status) && !"ACCEPTED".equals(r.status)) {
            throw error(400, "RideStatusError", "This ride can no longer be cancelled");
        }
        long fee = "ACCEPTED".equals(r.status) ? CANCEL_FEE_CENTS : 0;
        Map<String, Object> cancellation = m("ride_id", r.id, "cancellation_fee", money(fee),
                "fee_explanation", fee > 0 ? "A driver is already on the way, so a " + money(fee) + " fee applies."
                        : "No fee: no driver was assigned yet.");
        if (!doIt) {
            return ok("cancellation", cancellation);
        }
        r.cancelFeeCents = fee;
        finish(r, "CANCELLED");
        return ok("cancellation", cancellation, "feedback_details", m("title", "Why did you cancel?",
                "options", list(m("text", "Waited too long"), m("text", "Changed my plans"), m("text", "Booked by mistake"))));
    }

    private Object route(JsonNode b) throws RiderBackend.ApiException {
        String ident = str(b, "route_identifier");
        Ride r = null;
        if (ident != null && ident.startsWith("ride-")) {
            try {
                r = rides.get(Long.parseLong(ident.substring(5)));
            } catch (NumberFormatException e) {
                r = null;
            }
        }
        Accounts.Rider rider = mBackend.accounts.auth(b);
        if (r == null || r.p.riderId != rider.id || !("ACCEPTED".equals(r.status) || "BOARDED".equals(r.status))) {
            throw error(404, "CouldNotGetRiderCurrentRideRouteError", "No route for " + ident);
        }
        List<Object> pts = new ArrayList<>();
        if ("ACCEPTED".equals(r.status)) {
            pts.add(m("latlng", m("lat", r.vanLat, "lng", r.vanLng), "stop_point_id", 0));
            pts.add(m("latlng", m("lat", r.p.oLat, "lng", r.p.oLng), "stop_point_id", 1));
        } else {
            pts.add(m("latlng", m("lat", r.vanLat, "lng", r.vanLng), "stop_point_id", 0));
        }
        pts.add(m("latlng", m("lat", r.p.dLat, "lng", r.p.dLng), "stop_point_id", 2));
        List<Object> stops = new ArrayList<>();
        if ("ACCEPTED".equals(r.status)) {
            stops.add(m("stop_point_id", 1, "stop_location", m("latlng", m("lat", r.p.oLat, "lng", r.p.oLng)),
                    "pickups", list(m("task_id", r.id, "n_passengers", r.p.passengers)), "dropoffs", list()));
        }
        stops.add(m("stop_point_id", 2, "stop_location", m("latlng", m("lat", r.p.dLat, "lng", r.p.dLng)),
                "pickups", list(), "dropoffs", list(m("task_id", r.id, "n_passengers", r.p.passengers))));
        return ok("route", pts, "stops", stops, "meters_before_stop_notify", 200);
    }

    private Object board(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, lng(b, "ride_id"));
        if (!"ACCEPTED".equals(r.status)) {
            throw error(400, "RideStatusError", "This ride cannot be boarded now");
        }
        r.status = "BOARDED";
        r.step = 0;
        r.arrived = true;
        r.vanLat = r.p.oLat;
        r.vanLng = r.p.oLng;
        r.p.pickupTs = nowSec();
        return ok("ride_id", r.id);
    }

    private Object driverCall(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, null);
        if (!"ACCEPTED".equals(r.status)) {
            throw error(400, "RideStatusError", "No driver is assigned yet");
        }
        r.driverCalls++;
        String driver = DRIVERS[(int) (r.id % DRIVERS.length)];
        return ok("driver_call_info", m("title", "Calling " + driver, "subtitle", "Ride " + r.id,
                "body", driver + " will call you in a moment.", "buttons", list(m("label", "OK"))));
    }

    private Object maskedPhone(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, null);
        if (!"ACCEPTED".equals(r.status) && !"BOARDED".equals(r.status)) {
            throw error(400, "RideStatusError", "No driver is assigned yet");
        }
        return ok("masked_phone", String.format("+1555010%04d", r.id % 10000));
    }

    private Object estimateCount(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, lng(b, "ride_id"));
        int n = at(b, "estimated_count").asInt(r.p.passengers);
        if (n < 1 || n > MAX_PASSENGERS) {
            throw error(400, "RideRequestRefused", "Up to " + MAX_PASSENGERS + " passengers can ride together");
        }
        long cost = price(meters(r.p), n) * ("VIA_PRIVATE".equals(r.p.supplier) ? 2 : 1);
        return ok("ride_id", r.id, "estimated_price", money(cost), "success", true,
                "announcement", m("announcement_id", r.id, "title", n + (n == 1 ? " passenger" : " passengers"),
                        "body", "The ride will cost " + money(cost) + ". Change it?",
                        "buttons", list(m("label", "Change", "action", "estimate_yes"), m("label", "Keep", "action", "estimate_dismiss"))));
    }

    private Object updateCount(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, lng(b, "ride_id"));
        int oldCount = at(b, "old_count").asInt(-1);
        int newCount = at(b, "new_count").asInt(-1);
        if (!"ACCEPTED".equals(r.status) || oldCount != r.p.passengers) {
            throw error(400, "RideStatusError", "The passenger count cannot be changed now");
        }
        if (newCount < 1 || newCount > MAX_PASSENGERS) {
            throw error(400, "RideRequestRefused", "Up to " + MAX_PASSENGERS + " passengers can ride together");
        }
        r.p.passengers = newCount;
        r.p.cost = price(meters(r.p), newCount) * ("VIA_PRIVATE".equals(r.p.supplier) ? 2 : 1);
        return ok("success", true, "ride_id", r.id, "new_count", newCount);
    }

    private Object personalMeter(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, null);
        return ok("personal_meter_info", m("currency", "USD", "meter", money(r.p.cost)));
    }

    private Object breakdown(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Proposal p = proposals.get(lng(b, "proposal_id"));
        if (p == null || p.riderId != rider.id) {
            throw error(404, "NoSuchRide", "No such offer");
        }
        long one = price(meters(p), 1) * ("VIA_PRIVATE".equals(p.supplier) ? 2 : 1);
        return ok("pricing_breakdown", m("breakdown_header", "Price details",
                "base_price", money(one), "base_price_message", "1 passenger, " + Math.round(meters(p) / 100) / 10.0 + " km",
                "extra_rider_price", money(p.cost - one), "extra_rider_message", (p.passengers - 1) + " extra passengers",
                "total", money(p.cost), "description", "Base " + money(BASE_CENTS) + " + " + money(CENTS_PER_KM) + "/km"));
    }

    // ---- prescheduled rides ----

    private Object timeslots(JsonNode b) throws RiderBackend.ApiException {
        mBackend.accounts.auth(b);
        long first = (nowSec() / SLOT_SEC + 2) * SLOT_SEC;
        List<Object> slots = new ArrayList<>();
        for (long i = 0; i < PRESCHEDULE_DAYS * 86400 / SLOT_SEC; i++) {
            slots.add(first + i * SLOT_SEC);
        }
        String method = str(b, "timeslot_method") == null ? "departure" : str(b, "timeslot_method");
        return ok("timeslot_opening_ts", slots, "timeslot_duration_sec", SLOT_SEC, "timeslot_method", method,
                "timeslot_format_type", "RANGE",
                "prescheduled_selector_title", "arrival".equals(method) ? "Arrive by" : "Leave at",
                "prescheduled_selector_header", "Schedule a ride", "prescheduled_selection_button_text", "Set time",
                "prescheduled_recurring_series_types", list(
                        m("type", "OT", "title", "Once"), m("type", "D", "title", "Every day"), m("type", "W", "title", "Every week")));
    }

    /** opening/closing timestamps of a request in seconds (the app may send millis). */
    private static long secs(Long ts) {
        return ts == null ? 0 : ts > 100000000000L ? ts / 1000 : ts;
    }

    private Proposal seriesTrip(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        JsonNode slot = at(b, "prescheduled_recurring_series_ride_details");
        JsonNode details = at(b, "prescheduled_recurring_series_details");
        long opening = secs(lng(slot, "opening_timeslot_ts"));
        if (opening <= nowSec()) {
            throw error(400, "PrescheduledRideTimeslotError", "Please pick a time in the future");
        }
        Long n = lng(details, "n_passengers");
        return trip(rider, at(details, "origin"), at(details, "destination"), n == null ? null : n.intValue(), "VIA", opening);
    }

    private Object validateSeries(JsonNode b) throws RiderBackend.ApiException {
        Proposal p = seriesTrip(b);
        return ok("proposal", proposalJson(p), "pricing_message", money(p.cost) + " per ride");
    }

    private Object bookSeries(JsonNode b) throws RiderBackend.ApiException {
        Proposal p = seriesTrip(b);
        proposals.remove(p.id);
        JsonNode slot = at(b, "prescheduled_recurring_series_ride_details");
        String type = str(b, "prescheduled_recurring_series_details", "recurring_series_type");
        type = type == null ? "OT" : type;
        long opening = secs(lng(slot, "opening_timeslot_ts"));
        long closing = Math.max(opening, secs(lng(slot, "closing_timeslot_ts")));
        long end = secs(lng(b, "end_date_timestamp"));
        long every = "D".equals(type) ? 86400 : "W".equals(type) ? 7 * 86400 : 0;
        Series s = new Series();
        s.id = mNextSeriesId++;
        s.riderId = p.riderId;
        s.trip = p;
        s.type = type;
        for (int i = 0; i < 30; i++) {
            long o = opening + i * every;
            if (i > 0 && (every == 0 || end <= 0 || o > end)) {
                break;
            }
            Scheduled sr = new Scheduled();
            sr.id = mNextScheduledId++;
            sr.seriesId = s.id;
            sr.opening = o;
            sr.closing = closing + i * every;
            sr.method = str(slot, "timeslot_method");
            s.rides.add(sr);
        }
        series.put(s.id, s);
        return confirmation(s, "Your ride is scheduled");
    }

    private Map<String, Object> seriesJson(Series s) {
        Proposal p = s.trip;
        return m("id", s.id, "rides_number", s.rides.size(),
                "prescheduled_recurring_series_details", m("origin", m("latlng", m("lat", p.oLat, "lng", p.oLng), "geocoded_address", p.oDesc),
                        "destination", m("latlng", m("lat", p.dLat, "lng", p.dLng), "geocoded_address", p.dDesc),
                        "n_passengers", p.passengers, "recurring_series_type", s.type));
    }

    private static Map<String, Object> scheduledJson(Scheduled sr) {
        return m("id", sr.id, "prescheduled_recurring_series_id", sr.seriesId,
                "prescheduled_recurring_series_ride_details", m("opening_timeslot_ts", sr.opening,
                        "closing_timeslot_ts", sr.closing, "timeslot_method", sr.method));
    }

    private Object confirmation(Series s, String title) {
        List<Object> rideList = new ArrayList<>();
        for (Scheduled sr : s.rides) {
            rideList.add(scheduledJson(sr));
        }
        Scheduled first = s.rides.get(0);
        long duration = s.trip.dropoffTs - s.trip.pickupTs;
        return ok("prescheduled_recurring_series", seriesJson(s), "prescheduled_recurring_series_rides", rideList,
                "title", title, "response_button_text", "OK",
                "response_message", s.rides.size() + " ride(s), " + money(s.trip.cost) + " each",
                "confirmation_type", "R", "pickup_start_timestamp", first.opening, "pickup_end_timestamp", first.closing,
                "dropoff_start_timestamp", first.opening + duration, "dropoff_end_timestamp", first.closing + duration);
    }

    private List<Scheduled> upcoming(Accounts.Rider rider) {
        List<Scheduled> out = new ArrayList<>();
        for (Series s : series.values()) {
            if (s.riderId == rider.id) {
                for (Scheduled sr : s.rides) {
                    if (sr.closing >= nowSec()) {
                        out.add(sr);
                    }
                }
            }
        }
        return out;
    }

    private Object scheduledList(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        List<Object> seriesList = new ArrayList<>();
        List<Object> rideList = new ArrayList<>();
        for (Series s : series.values()) {
            if (s.riderId == rider.id && !s.rides.isEmpty()) {
                seriesList.add(seriesJson(s));
            }
        }
        for (Scheduled sr : upcoming(rider)) {
            rideList.add(scheduledJson(sr));
        }
        return ok("prescheduled_recurring_series", seriesList, "prescheduled_recurring_series_rides", rideList,
                "time_format_message", "Pickup between", "pricing_message", rideList.isEmpty() ? null : "Prices shown per ride");
    }

    /** The series and ride of a scheduled-ride id of the asking rider. */
    private Object[] findScheduled(JsonNode b, Long id) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        for (Series s : series.values()) {
            for (Scheduled sr : s.rides) {
                if (id != null && sr.id == id && s.riderId == rider.id) {
                    return new Object[]{s, sr};
                }
            }
        }
        throw error(404, "PrescheduledRideError", "No such scheduled ride: " + id);
    }

    private Object cancelScheduled(JsonNode b) throws RiderBackend.ApiException {
        Object[] found = findScheduled(b, lng(b, "prescheduled_ride_id"));
        Series s = (Series) found[0];
        if (at(b, "cancel_all").asBoolean(false)) {
            s.rides.clear();
        } else {
            s.rides.remove(found[1]);
        }
        return ok("is_canceled", true);
    }

    private Object editScheduled(JsonNode b) throws RiderBackend.ApiException {
        JsonNode ride = at(b, "prescheduled_recurring_series_ride");
        Object[] found = findScheduled(b, lng(ride, "id"));
        Series s = (Series) found[0];
        Scheduled target = (Scheduled) found[1];
        long opening = secs(lng(ride, "prescheduled_recurring_series_ride_details", "opening_timeslot_ts"));
        long closing = secs(lng(ride, "prescheduled_recurring_series_ride_details", "closing_timeslot_ts"));
        if (opening <= nowSec()) {
            throw error(400, "PrescheduledRideTimeslotError", "Please pick a time in the future");
        }
        long shift = opening - target.opening;
        long width = Math.max(0, closing - opening);
        boolean all = at(b, "edit_all").asBoolean(false);
        for (Iterator<Scheduled> it = s.rides.iterator(); it.hasNext(); ) {
            Scheduled sr = it.next();
            if (sr == target || (all && sr.opening >= target.opening)) {
                sr.opening += shift;
                sr.closing = sr.opening + width;
            }
        }
        return confirmation(s, "Your ride was changed");
    }

    // ---- multileg and timetable ----

    /** How far a rider is asked to walk to a station for a multi-leg trip. */
    static final double WALK_M = 800;
    static final double WALK_SPEED_MPS = 1.4;

    /** The station (a POI of type 1) nearest a point, or null. */
    private Google.Place nearestStation(double lat, double lng) {
        Google.Place best = null;
        for (Google.Place g : mBackend.google.places) {
            if (Integer.valueOf(1).equals(g.poiType)
                    && (best == null || Google.meters(lat, lng, g.lat, g.lng) < Google.meters(lat, lng, best.lat, best.lng))) {
                best = g;
            }
        }
        return best;
    }

    /**
     * A trip whose pickup is within a walk of a station is also offered as a multi-leg trip: a
     * walk to the station, then the shuttle from there (its pickup is at the station).
     */
    private void addMultiLegProposal(Accounts.Rider rider, JsonNode req, Long n, List<Object> list) throws RiderBackend.ApiException {
        Proposal p = trip(rider, at(req, "origin"), at(req, "destination"), n == null ? null : n.intValue(), "PUBLIC_TRANSPORT", 0);
        Google.Place station = nearestStation(p.oLat, p.oLng);
        if (station == null || Google.meters(p.oLat, p.oLng, station.lat, station.lng) > WALK_M
                || Google.meters(station.lat, station.lng, p.dLat, p.dLng) < WALK_M) {
            proposals.remove(p.id);
            return;
        }
        long walk = Math.round(Google.meters(p.oLat, p.oLng, station.lat, station.lng) / WALK_SPEED_MPS);
        double ride = Google.meters(station.lat, station.lng, p.dLat, p.dLng);
        p.cost = price(ride, p.passengers);
        p.pickupTs = Math.max(p.pickupTs, p.issueTs + walk);
        p.dropoffTs = p.pickupTs + Math.round(ride * 1.3 / VAN_SPEED_MPS) + 60;
        Map<String, Object> json = proposalJson(p);
        json.put("type", "multi_leg_public_transportation");
        json.put("description_label", "Walk to " + station.name + ", then shuttle");
        list.add(m("proposal_type", "IMMEDIATE", "proposal", json, "ride_supplier", "PUBLIC_TRANSPORT",
                "currency", "USD", "category_label", "Transit", "ride_category_label", "Walk and shuttle",
                "call_to_action_button_text", "Show route"));
    }

    /**
     * A trip from within a walk of one station to within a walk of another is also offered as the
     * public transport line between the two stations.
     */
    @SuppressWarnings("unchecked")
    private void addPublicTransportProposal(Accounts.Rider rider, JsonNode req, Long n, List<Object> list) throws RiderBackend.ApiException {
        Proposal p = trip(rider, at(req, "origin"), at(req, "destination"), n == null ? null : n.intValue(), "PUBLIC_TRANSPORT", 0);
        Google.Place from = nearestStation(p.oLat, p.oLng);
        Google.Place to = nearestStation(p.dLat, p.dLng);
        if (from == null || from == to || Google.meters(p.oLat, p.oLng, from.lat, from.lng) > WALK_M
                || Google.meters(p.dLat, p.dLng, to.lat, to.lng) > WALK_M) {
            proposals.remove(p.id);
            return;
        }
        Map<String, Object> json = proposalJson(p);
        ((Map<String, Object>) json.get("ride_info")).put("public_transport_info",
                m("line_id", "Shuttle", "pickup_station_id", from.name, "dropoff_station_id", to.name));
        json.put("description_label", "Shuttle from " + from.name + " to " + to.name);
        list.add(m("proposal_type", "IMMEDIATE", "proposal", json, "ride_supplier", "PUBLIC_TRANSPORT",
                "currency", "USD", "category_label", "Transit", "ride_category_label", "Public transport"));
    }

    private Object legs(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Proposal p = null; // the app names the proposal by its proposal_uuid
        for (Proposal o : proposals.values()) {
            if (("proposal-" + o.id).equals(str(b, "proposal_id"))) {
                p = o;
            }
        }
        if (p == null || p.riderId != rider.id) {
            throw error(404, "NoSuchRide", "No such offer");
        }
        Google.Place station = nearestStation(p.oLat, p.oLng);
        long walk = Math.round(Google.meters(p.oLat, p.oLng, station.lat, station.lng) / WALK_SPEED_MPS);
        // timestamps in seconds, as the app's other time fields (eta_ts, from_ts, ...)
        return ok("request_id", "legs-" + p.id,
                "scheduled_header", m("label", "Leave", "time", m("timestamp", p.pickupTs - walk, "timezone", "UTC")),
                "eta_header", m("label", "Arrive", "time", m("timestamp", p.dropoffTs, "timezone", "UTC")),
                "duration_header", m("label", "Duration", "text", (p.dropoffTs / 60 - (p.pickupTs - walk) / 60) + " min"),
                "requested_pickup_title", p.oDesc, "requested_dropoff_title", p.dDesc,
                "legs", list(
                        m("type", "walking", "leg_description", "Walk to " + station.name, "destination_title", station.name,
                                "pickup_time", m("timestamp", p.pickupTs - walk, "timezone", "UTC")),
                        m("type", "ride", "line_name", "Shuttle", "line_color", "#2B5CE6",
                                "pickup_description", "From " + station.name, "destination_title", p.dDesc,
                                "final_destination", p.dDesc, "leg_instructions", "Ride to " + p.dDesc.split(",")[0],
                                "pickup_time", m("timestamp", p.pickupTs, "timezone", "UTC"))));
    }

    private Object timetable(JsonNode b) throws RiderBackend.ApiException {
        String poi = str(b, "poi_id");
        Google.Place stop = null;
        for (Google.Place p : mBackend.google.places) {
            if (p.placeId.equals(poi)) {
                stop = p;
            }
        }
        if (stop == null) {
            throw error(404, "TException", "No such stop: " + poi);
        }
        long from = secs(lng(b, "timetable_from_timestamp"));
        long walk = at(b, "walking_time_to_wlp").asLong(0);
        long start = Math.max(from, nowSec()) + walk;
        long first = (start / 900 + 1) * 900;
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            long t = first + i * 900;
            entries.add(m("header", String.format("%02d:%02d", (t / 3600) % 24, (t / 60) % 60), "footer", "From " + stop.name,
                    "icon_type", "bus", "from_ts", t, "to_ts", t + 300,
                    "should_show_select_button", true, "select_button_text", "Select", "select_button_hide_text", "Selected"));
        }
        return ok("source_api", "stand-in", "timezone", "UTC", "selection_instructions", "Pick a departure",
                "departure_message", "Departures from " + stop.name, "timeslot_format_type", "START_TIME",
                "timetable_entries", entries);
    }

    // ---- after the ride ----

    private Map<String, Object> tippingJson(Ride r) {
        List<Object> options = new ArrayList<>();
        int[] percents = {10, 15, 20};
        for (int pc : percents) {
            long cents = Math.max(50, Math.round(r.p.cost * pc / 100.0 / 10) * 10);
            options.add(m("title", money(cents), "subtitle", pc + "%", "flat_tip_amount_cents", cents));
        }
        int chosen = -1;
        for (int i = 0; i < options.size() && r.tipCents != null; i++) {
            if (((Map<?, ?>) options.get(i)).get("flat_tip_amount_cents").equals(r.tipCents)) {
                chosen = i;
            }
        }
        return ok("title", "Tip " + DRIVERS[(int) (r.id % DRIVERS.length)], "currency", "$", "tipping_objects", options,
                "manual_tipping_object", m("title", "Other amount", "custom_cents_amount", r.tipCents, "back_button_title", "Back"),
                "is_pre_selected", r.tipCents != null, "chosen_index", chosen);
    }

    private Object feedbackParams(JsonNode b) throws RiderBackend.ApiException {
        Ride r = myRide(b, lng(b, "ride_id"));
        List<Object> stars = new ArrayList<>();
        String[] titles = {"Very bad", "Bad", "OK", "Good", "Great"};
        for (String t : titles) {
            stars.add(m("title", t, "free_text_title", "Tell us more", "free_text_placeholder", "Your comments",
                    "labels", list(m("id", 1, "text", "Driver"), m("id", 2, "text", "Vehicle"), m("id", 3, "text", "Route"), m("id", 4, "text", "Timing"))));
        }
        return ok("feedback_params", m("feedback_info", m("title", "How was your ride?",
                        "subtitle", r.p.oDesc.split(",")[0] + " to " + r.p.dDesc.split(",")[0], "body", money(r.p.cost),
                        "buttons", list(m("label", "Submit"))),
                        "feedback_stars_details_list", stars, "ride_supplier", r.p.supplier),
                "tipping_params", "FINISHED".equals(r.status) ? tippingJson(r) : null);
    }

    private Object feedback(JsonNode b) throws RiderBackend.ApiException {
        JsonNode f = at(b, "feedback");
        Ride r = myRide(b, lng(f, "ride_id"));
        int rating = at(f, "ride_rating").asInt(0);
        if (rating < 1 || rating > 5) {
            throw error(400, "TException", "Please rate the ride from 1 to 5");
        }
        r.rating = rating;
        r.comments = str(f, "comments");
        r.feedbackGiven = true;
        return ok("feedback_response_text", rating >= 4 ? "Thanks! Glad you enjoyed the ride." : "Sorry about that. What went wrong?",
                "rider_feedback_details_options", rating >= 4 ? null : m("title", "What went wrong?",
                        "options", list(m("text", "Late pickup"), m("text", "Long route"), m("text", "Driver behaviour"))));
    }

    private Object tipping(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        Long rideId = lng(b, "ride_id");
        Ride r = rideId != null ? myRide(b, rideId) : lastFinished(rider);
        if (r == null) {
            throw error(404, "NoSuchRide", "No ride to tip");
        }
        Map<String, Object> info = tippingJson(r);
        Long custom = lng(b, "custom_cents_amount");
        Long chosen = lng(b, "chosen_index");
        if (custom != null || chosen != null) {
            if (!"FINISHED".equals(r.status)) {
                throw error(400, "RideStatusError", "Tips are given after the ride");
            }
            List<?> options = (List<?>) info.get("tipping_objects");
            if (custom == null && (chosen < 0 || chosen >= options.size())) {
                throw error(400, "TException", "No such tip option");
            }
            long cents = custom != null ? custom : (Long) ((Map<?, ?>) options.get(chosen.intValue())).get("flat_tip_amount_cents");
            if (r.tipCents == null) {
                r.tipCents = cents;
                mBackend.payments.charge(rider, cents, "RIDE", r.id);
            }
            info = tippingJson(r);
        }
        return info;
    }

    private Object summary(JsonNode b) throws RiderBackend.ApiException {
        Accounts.Rider rider = mBackend.accounts.auth(b);
        int count = 0;
        long spent = 0;
        for (Ride r : rides.values()) {
            if (r.p.riderId == rider.id && "FINISHED".equals(r.status)) {
                count++;
                spent += r.p.cost;
            }
        }
        return ok("rides_count", count, "total_spent_str", money(spent));
    }
}

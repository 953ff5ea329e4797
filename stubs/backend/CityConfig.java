// Stand-in for the rider app's backend server, for tests and the start command: the one stand-in
// city with its service polygons, rider configuration, feature toggles, sharing options, menu items.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.RiderBackend.at;
import static backend.RiderBackend.dbl;
import static backend.RiderBackend.list;
import static backend.RiderBackend.lng;
import static backend.RiderBackend.m;
import static backend.RiderBackend.money;
import static backend.RiderBackend.ok;
import static backend.RiderBackend.str;

/**
 * The stand-in city "Sample City" (a made-up area around 40.0, -100.0) served by two polygons:
 * "Central" (a square around the centre) and "Airport" (a smaller square to the north-east).
 */
class CityConfig {

    /** Payment methods are added on the web payment page (app configuration isWebPaymentProcessor). */
    volatile boolean webPaymentProcessor;

    static final long CITY_ID = 1;
    static final String CITY_NAME = "Sample City";
    static final double CENTER_LAT = 40.0;
    static final double CENTER_LNG = -100.0;

    /** A service polygon: id, label, corners as {lat, lng}. */
    static class Polygon {
        final int id;
        final String label;
        final double[][] corners;

        Polygon(int id, String label, double[][] corners) {
            this.id = id;
            this.label = label;
            this.corners = corners;
        }

        /** Ray casting. */
        boolean contains(double lat, double lng) {
            boolean in = false;
            for (int i = 0, j = corners.length - 1; i < corners.length; j = i++) {
                double[] a = corners[i];
                double[] b = corners[j];
                if ((a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) {
                    in = !in;
                }
            }
            return in;
        }
    }

    final List<Polygon> polygons = list2(
            new Polygon(11, "Central", square(CENTER_LAT, CENTER_LNG, 0.03)),
            new Polygon(12, "Airport", square(40.05, -99.94, 0.01)));

    /** Feature toggles changed through /ops/scheduler/featuretoggle/state/change. */
    final Map<String, Boolean> toggles = new LinkedHashMap<>();

    private final RiderBackend mBackend;

    CityConfig(RiderBackend backend) {
        mBackend = backend;
        toggles.put("allow_prescheduling_rides", true);
        toggles.put("show_poi_in_ride", true);
        toggles.put("plus_one_types_enabled", true);
        toggles.put("support_travel_reasons", true);
        toggles.put("google_proxy_api_enabled", false);
    }

    private static List<Polygon> list2(Polygon... p) {
        List<Polygon> l = new ArrayList<>();
        for (Polygon x : p) {
            l.add(x);
        }
        return l;
    }

    private static double[][] square(double lat, double lng, double half) {
        return new double[][]{{lat - half, lng - half}, {lat - half, lng + half}, {lat + half, lng + half}, {lat + half, lng - half}};
    }

    void register() {
        mBackend.route("/ops/rider/city/get", (b, q) -> getCity(b));
        mBackend.route("/account/rider/configuration", (b, q) -> configuration(b));
        mBackend.route("/ops/rider/feature_toggles/get", (b, q) -> featureToggles());
        mBackend.route("/ops/scheduler/featuretoggle/state/change", (b, q) -> changeToggle(b));
        mBackend.route("/account/general/config/get", (b, q) -> generalConfig(b));
        mBackend.route("/account/rider/share/get", (b, q) -> share(b));
        mBackend.route("/ops/rider/city/polygon/get", (b, q) -> serviceArea());
        mBackend.route("/ops/rider/polygon/whitelist", (b, q) -> whitelist(b));
        mBackend.route("/rider/trip/poi/get", (b, q) -> pois(b));
        mBackend.route("/account/rider/enjoy_ride/strings", (b, q) -> ok(
                "spread_the_love_box_header", "Enjoying " + CITY_NAME + " rides?",
                "spread_the_love_box_sub_header", "Share your code with friends"));
        mBackend.route("/account/rider/pricing_scheme/popup", (b, q) -> ok(
                "popup_header", "How pricing works",
                "popup_message", "Rides cost " + money(Rides.BASE_CENTS) + " plus " + money(Rides.CENTS_PER_KM)
                        + " per km; each extra passenger pays half.",
                "show_method", "post_book")); // MapActivity shows it after a booking with no accept message
        mBackend.route("/account/rider/pricing/info", (b, q) -> ok(
                "pricing_scheme", m("base_price_cents", Rides.BASE_CENTS, "price_change_cents", 0,
                        "first_extra_price_multiplier", 0.5, "second_extra_price_multiplier", 0.5,
                        "third_extra_price_multiplier", 0.5),
                "pricing_type", "distance"));
        mBackend.route("/rider/trip/travelreasons/get", (b, q) -> ok("dialog_title", "Why are you travelling?",
                "travel_reason_details_list", list(
                        m("travel_reason", "work", "travel_reason_text", "Work"),
                        m("travel_reason", "medical", "travel_reason_text", "Medical appointment"),
                        m("travel_reason", "other", "travel_reason_text", "Other"))));
        mBackend.route("/rider/trip/plusonetypes/get", (b, q) -> ok("title", "Who is riding?",
                "confirmation_button_title", "Done", "maximum_total_passengers_count", Rides.MAX_PASSENGERS,
                "plus_one_type", list(
                        m("id", 1, "title", "Adult", "minimum_passengers_count", 1, "maximum_passengers_count", Rides.MAX_PASSENGERS, "current_passengers_count", 1),
                        m("id", 2, "title", "Child", "minimum_passengers_count", 0, "maximum_passengers_count", Rides.MAX_PASSENGERS - 1, "current_passengers_count", 0))));
        mBackend.route("/account/rider/sso_login_url/get", (b, q) -> ok("sso_saml_login_url",
                mBackend.getBaseUrl() + "sso/" + (str(b, "integration_name") == null ? "default" : str(b, "integration_name"))));
        mBackend.route("/account/rider/webview/details", (b, q) -> webviewDetails(b));
        for (String page : new String[]{"terms", "privacy", "faq", "subscription_terms"}) {
            mBackend.route("/legal/" + page, (b, q) -> "<html><body><h1>" + CITY_NAME + " " + page.replace('_', ' ')
                    + "</h1><p>Stand-in page.</p></body></html>");
        }
    }

    /** The polygon containing a point, or null. */
    Polygon polygonAt(double lat, double lng) {
        for (Polygon p : polygons) {
            if (p.contains(lat, lng)) {
                return p;
            }
        }
        return null;
    }

    Map<String, Object> city() {
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (Polygon p : polygons) {
            for (double[] c : p.corners) {
                minLat = Math.min(minLat, c[0]);
                maxLat = Math.max(maxLat, c[0]);
                minLng = Math.min(minLng, c[1]);
                maxLng = Math.max(maxLng, c[1]);
            }
        }
        return m("city_id", CITY_ID, "city_name", CITY_NAME,
                "city_center", m("lat", CENTER_LAT, "lng", CENTER_LNG),
                "city_min_pt", m("lat", minLat, "lng", minLng),
                "city_max_pt", m("lat", maxLat, "lng", maxLng));
    }

    /**
     * The city containing the location. There is one city, so a location outside every polygon
     * (or none) still gets it as the nearest; a city id other than this one's is refused.
     */
    private Object getCity(JsonNode b) throws RiderBackend.ApiException {
        Long asked = lng(b, "city_id");
        Double lat = dbl(b, "location", "latlng", "lat");
        Double lng = dbl(b, "location", "latlng", "lng");
        if (lat == null && asked != null && asked != CITY_ID) {
            throw RiderBackend.error(404, "ServiceInactiveError", "No service in city " + asked);
        }
        return ok("city", city());
    }

    private Object configuration(JsonNode b) {
        String base = mBackend.getBaseUrl();
        List<Object> menu = new ArrayList<>();
        String[][] items = {{"edit_profile", "Profile"}, {"ride_history", "Ride history"},
                {"scheduled_rides", "My next rides"}, {"billing", "Payment"}, {"promo_codes", "Promo codes"},
                {"ride_credit", "Ride credit"}, {"viapass", "Ride passes"}, {"share", "Invite friends"},
                {"favorites", "Favourites"}, {"inbox", "Inbox"}, {"help_center", "Help"}, {"feedback", "Send feedback"}};
        for (String[] item : items) {
            menu.add(m("type", item[0], "label", item[1], "is_icon_url_tintable", true));
        }
        Long cityId = lng(b, "city_id");
        return ok("links", m("privacy_policy_link", base + "legal/privacy", "terms_of_use_link", base + "legal/terms",
                        "faq_link", base + "legal/faq", "subscription_terms_of_use_link", base + "legal/subscription_terms"),
                "integrations", integrations(),
                "app_configurations", m("swap_first_last_names", false, "autofill_details_signup_android", false,
                        "display_wav_toggle_in_map", true, "isWebPaymentProcessor", webPaymentProcessor),
                "menu_metadata", m("city_id", cityId == null ? CITY_ID : cityId, "version", 1, "menu_items", menu));
    }

    private Map<String, Object> integrations() {
        Map<String, Object> all = m();
        for (String name : mBackend.accounts.webLogins) {
            all.put(name, mBackend.accounts.webLoginIntegration(name));
        }
        return all;
    }

    private boolean t(String name) {
        return Boolean.TRUE.equals(toggles.get(name));
    }

    private Object featureToggles() {
        return ok("skip_set_pickup", t("skip_set_pickup"),
                "max_allowed_passengers_count", Rides.MAX_PASSENGERS,
                "max_num_of_cc", Payments.MAX_METHODS,
                "payment_methods_auto_renew", true,
                "payment_methods_auto_refill", true,
                "allow_prescheduling_rides", t("allow_prescheduling_rides"),
                "show_poi_in_ride", t("show_poi_in_ride"),
                "show_driver_info_in_wait_for_ride", true,
                "enable_forter_sdk", false,
                "trip_feature_toggle", m("plus_one_types_enabled", t("plus_one_types_enabled"),
                        "prescheduling_rides_v3", t("allow_prescheduling_rides"),
                        "block_on_demand_booking", t("block_on_demand_booking"),
                        "support_travel_reasons", t("support_travel_reasons"),
                        "google_proxy_api_enabled", t("google_proxy_api_enabled"),
                        "show_internal_poi_overlay_on_rider_map", t("show_poi_in_ride"),
                        "call_plus_one_types_on_launch", false,
                        "block_edit_recurring_rides", false,
                        "allow_rider_tipping_opt_out", true),
                "feature_toggles", m("allow_kiosk_booking", t("allow_kiosk_booking"), "perform_3ds", false),
                "support_feature_toggles", m("show_additional_support_options", true));
    }

    private Object changeToggle(JsonNode b) throws RiderBackend.ApiException {
        String name = str(b, "feature_name");
        if (name == null) {
            throw RiderBackend.error(400, "TException", "feature_name is missing");
        }
        boolean state = at(b, "feature_state").asBoolean(false);
        toggles.put(name, state);
        return m(name, state);
    }

    private Object generalConfig(JsonNode b) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (JsonNode key : at(b, "keys")) {
            String k = key.asText();
            values.put(k, toggles.containsKey(k) ? toggles.get(k)
                    : "contact_us_email_address".equals(k) ? "rides@sample-city.example" : null);
        }
        return ok("share_configuration", values);
    }

    private Object share(JsonNode b) {
        Accounts.Rider r = mBackend.accounts.authOrNull(b);
        String code = r == null ? null : "RIDE" + r.id;
        String msg = code == null ? "Ride with " + CITY_NAME + " shared rides"
                : "Ride with me! Use my code " + code + " for " + money(Payments.REFERRAL_CENTS) + " off.";
        String url = mBackend.getBaseUrl() + "invite/" + (code == null ? "" : code);
        List<Object> options = new ArrayList<>();
        for (String type : new String[]{"Email", "SMS", "Whatsapp", "Facebook", "Twitter", "Native"}) {
            options.add(m("type", type, "share_msg", msg, "url", url,
                    "share_via_email_subject", "A ride for you", "share_via_email_body", msg));
        }
        return ok("config_strings", m("referral_code", code, "share_message", msg,
                        "disclaimer_text", "Credit is added after your friend's first ride."),
                "sharing_referrals_options", options, "sharing_in_ride_options", options,
                "follow_us_options", list());
    }

    List<Object> polygonList() {
        List<Object> out = new ArrayList<>();
        for (Polygon p : polygons) {
            List<Object> pts = new ArrayList<>();
            for (double[] c : p.corners) {
                pts.add(m("lat", c[0], "lng", c[1]));
            }
            out.add(m("id", p.id, "label", p.label, "city_id", CITY_ID, "bounding_latlngs", pts,
                    "manual_whitelist_selection", p.id == 12, "show_walking_map", true,
                    "ride_supplier", "VIA", "is_airport", p.id == 12));
        }
        return out;
    }

    private Object serviceArea() {
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Polygon p : polygons) {
            List<Object> ids = new ArrayList<>();
            for (Polygon d : polygons) {
                ids.add(d.id);
            }
            settings.put(String.valueOf(p.id), m("allowed_dest_polygon_ids", ids,
                    "excluded_dest_polygon_ids", list(), "excluded_origin_polygon_ids", list()));
        }
        return ok("polygon_list", polygonList(), "merged_polygons", polygonList(),
                "polygon_global_settings", m("polygon_settings", settings,
                        "destination_blocked_error", "We don't drive there yet"));
    }

    /** The gazetteer's places inside the asked polygon, as the spots to pick from. */
    private Object whitelist(JsonNode b) {
        Long id = lng(b, "polygon_id");
        List<Object> out = new ArrayList<>();
        for (Google.Place p : mBackend.google.places) {
            Polygon in = polygonAt(p.lat, p.lng);
            if (in != null && (id == null || in.id == id)) {
                out.add(m("label", p.name, "details", p.address, "latlng", m("lat", p.lat, "lng", p.lng)));
            }
        }
        return ok("locations", out, "is_service_active", true, "show_manual_selection_at_dropoff", true);
    }

    private Object pois(JsonNode b) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (Google.Place p : mBackend.google.places) {
            i++;
            if (p.poiType == null) {
                continue;
            }
            out.add(m("id", p.placeId, "type", p.poiType, "type_title", p.poiType == 1 ? "Station" : "Landmark",
                    "description", p.name, "short_description", p.name,
                    "detailed_point_identifier", "poi-" + i,
                    "location", m("lat", p.lat, "lng", p.lng),
                    "display_configuration", m("is_on_map", true, "display_text_on_map", true,
                            "primary_color", "#2B5CE6", "secondary_color", "#FFFFFF", "is_favorite", false,
                            // a drop-off at a bus station opens its departures (/public_transit/timetable/get)
                            "action_on_dropoff_tap", p.poiType == 1 ? "public_transit_timetable" : null),
                    "walking_time_to_wlp", 120));
        }
        return ok("point_of_interests", out);
    }

    /** Payment / verification web pages: the URL is made from the asked env and stage. */
    private Object webviewDetails(JsonNode b) {
        String env = str(b, "env") == null ? "payments" : str(b, "env");
        String stage = str(b, "stage") == null ? "start" : str(b, "stage");
        String url = mBackend.getBaseUrl() + "web/" + env + "/" + stage;
        return ok("url", url, "title", env.substring(0, 1).toUpperCase() + env.substring(1),
                "success_redirect_url", url + "/done", "web_view_type", env);
    }
}

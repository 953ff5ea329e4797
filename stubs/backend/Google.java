// Stand-in for the rider app's backend server, for tests and the start command: the Google web API
// paths the app calls (geocode, reverse geocode, place autocomplete/details, walking directions,
// snap-to-roads, street view metadata), answered from a small gazetteer of the stand-in city.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.RiderBackend.at;
import static backend.RiderBackend.list;
import static backend.RiderBackend.m;

/**
 * Served on Google's own paths (the app's OkHttp client sends *.googleapis.com requests to this
 * server, keeping path and query) and on the app's proxy path rider/trip/map/api/get.
 */
class Google {

    /** A named place of the stand-in city; poiType is set for places shown as POIs. */
    static class Place {
        final String placeId;
        final String name;
        final String address;
        final double lat;
        final double lng;
        final Integer poiType;

        Place(String placeId, String name, String address, double lat, double lng, Integer poiType) {
            this.placeId = placeId;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.poiType = poiType;
        }

        String full() {
            return name + ", " + address + ", " + CityConfig.CITY_NAME;
        }
    }

    final List<Place> places = new ArrayList<>();
    private final RiderBackend mBackend;

    Google(RiderBackend backend) {
        mBackend = backend;
        places.add(new Place("place-central-station", "Central Station", "1 Station Square", 40.0000, -100.0000, 1));
        places.add(new Place("place-city-hall", "City Hall", "10 Main Street", 40.0080, -99.9950, null));
        places.add(new Place("place-riverside-park", "Riverside Park", "200 River Road", 39.9850, -100.0200, 2));
        places.add(new Place("place-library", "City Library", "45 Oak Avenue", 40.0150, -100.0100, null));
        places.add(new Place("place-north-station", "North Station", "2 North Road", 40.0200, -100.0050, 1));
        places.add(new Place("place-market-square", "Market Square", "3 Market Street", 39.9950, -99.9800, 2));
        places.add(new Place("place-hospital", "General Hospital", "500 Hill Road", 40.0220, -99.9750, null));
        places.add(new Place("place-university", "University Campus", "100 College Lane", 39.9780, -99.9900, null));
        places.add(new Place("place-airport", "Airport Terminal", "1 Airport Way", 40.0500, -99.9400, 1));
    }

    void register() {
        // No route here reads Google's key parameter, so a request without a valid key is answered
        // as usual, while Google's web services refuse such a request with REQUEST_DENIED.
        mBackend.route("/maps/api/geocode/json", (b, q) -> q.get("latlng") != null ? reverseGeocode(q.get("latlng")) : geocode(q.get("address")));
        mBackend.route("/maps/api/place/autocomplete/json", (b, q) -> autocomplete(q.get("input")));
        mBackend.route("/maps/api/place/details/json", (b, q) -> details(q.get("placeid")));
        mBackend.route("/maps/api/directions/json", (b, q) -> directions(q.get("origin"), q.get("destination")));
        mBackend.route("/v1/snapToRoads", (b, q) -> snapToRoads(q.get("path")));
        mBackend.route("/maps/api/streetview/metadata", (b, q) -> streetView(q.get("location")));
        mBackend.route("/rider/trip/map/api/get", (b, q) -> proxy(b));
    }

    /** The app's proxy path: api_id says which call, api_parameters carry Google's query names. */
    private Object proxy(JsonNode b) throws RiderBackend.ApiException {
        Map<String, String> p = new HashMap<>();
        at(b, "api_parameters").fields().forEachRemaining(e -> p.put(e.getKey(), e.getValue().asText()));
        switch (at(b, "api_id").asInt(-1)) {
            case 0: return autocomplete(p.get("input"));
            case 1: return geocode(p.get("address"));
            case 2: return reverseGeocode(p.get("latlng"));
            case 3: return details(p.get("placeid"));
            case 4: return snapToRoads(p.get("path"));
            case 5: return directions(p.get("origin"), p.get("destination"));
            default: throw RiderBackend.error(400, "TException", "Unknown api_id " + at(b, "api_id").asText());
        }
    }

    /** Places whose name or address holds every word of the query. */
    List<Place> search(String query) {
        List<Place> out = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return out;
        }
        String[] words = query.toLowerCase(Locale.US).split("[\\s,]+");
        for (Place p : places) {
            String text = p.full().toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= w.isEmpty() || text.contains(w);
            }
            if (all) {
                out.add(p);
            }
        }
        return out;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The gazetteer place nearest a point. */
    Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || meters(lat, lng, p.lat, p.lng) < meters(lat, lng, best.lat, best.lng)) {
                best = p;
            }
        }
        return best;
    }

    /** "lat,lng" -> {lat, lng}, or an address looked up in the gazetteer; null if neither. */
    double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length == 2) {
            try {
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (NumberFormatException e) {
                // an address
            }
        }
        List<Place> found = search(text);
        return found.isEmpty() ? null : new double[]{found.get(0).lat, found.get(0).lng};
    }

    private Map<String, Object> result(Place p) {
        return m("formatted_address", p.full(), "place_id", p.placeId,
                "address_components", list(
                        m("long_name", p.name, "short_name", p.name, "types", list("point_of_interest")),
                        m("long_name", p.address, "short_name", p.address, "types", list("route")),
                        m("long_name", CityConfig.CITY_NAME, "short_name", CityConfig.CITY_NAME, "types", list("locality"))),
                "geometry", m("location", m("lat", p.lat, "lng", p.lng), "location_type", "ROOFTOP"));
    }

    private Object geocode(String address) {
        List<Object> results = new ArrayList<>();
        // Only gazetteer places whose name or address holds every query word are found, unlike
        // Google's geocoder, which resolves arbitrary addresses.
        for (Place p : search(address)) {
            results.add(result(p));
        }
        return m("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /** The nearest places first (up to three). */
    private Object reverseGeocode(String latlng) {
        double[] pt = point(latlng);
        if (pt == null) {
            return m("status", "INVALID_REQUEST", "results", list());
        }
        List<Place> sorted = new ArrayList<>(places);
        // Results are the gazetteer places ordered by distance, however far they lie, rather than
        // the addresses Google finds at the point itself.
        sorted.sort(Comparator.comparingDouble(p -> meters(pt[0], pt[1], p.lat, p.lng)));
        List<Object> results = new ArrayList<>();
        for (Place p : sorted.subList(0, 3)) {
            results.add(result(p));
        }
        return m("status", "OK", "results", results);
    }

    private Object autocomplete(String input) {
        List<Object> predictions = new ArrayList<>();
        for (Place p : search(input)) {
            predictions.add(m("place_id", p.placeId, "description", p.full(),
                    "structured_formatting", m("main_text", p.name, "secondary_text", p.address)));
        }
        return m("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Object details(String placeId) {
        for (Place p : places) {
            if (p.placeId.equals(placeId)) {
                return m("status", "OK", "result", m("place_id", p.placeId, "name", p.name,
                        "formatted_address", p.full(), "geometry", m("location", m("lat", p.lat, "lng", p.lng))));
            }
        }
        return m("status", "NOT_FOUND");
    }

    /** A straight line from origin to destination, at walking speed. */
    private Object directions(String origin, String destination) {
        double[] a = point(origin);
        double[] z = point(destination);
        if (a == null || z == null) {
            return m("status", "NOT_FOUND", "routes", list());
        }
        // The route is one straight segment from origin to destination with a single step, timed
        // at 1.4 m/s, while Google's directions follow walkable paths and streets.
        String line = encode(new double[][]{a, z});
        long meters = Math.round(meters(a[0], a[1], z[0], z[1]));
        long seconds = Math.round(meters / 1.4);
        Map<String, Object> leg = m("steps", list(m("polyline", m("points", line),
                        "distance", m("value", meters, "text", meters + " m"),
                        "duration", m("value", seconds, "text", Math.max(1, seconds / 60) + " min"),
                        "start_location", m("lat", a[0], "lng", a[1]), "end_location", m("lat", z[0], "lng", z[1]),
                        "travel_mode", "WALKING")),
                "distance", m("value", meters, "text", meters + " m"),
                "duration", m("value", seconds, "text", Math.max(1, seconds / 60) + " min"),
                "start_location", m("lat", a[0], "lng", a[1]), "end_location", m("lat", z[0], "lng", z[1]));
        return m("status", "OK", "routes", list(m("legs", list(leg), "overview_polyline", m("points", line))));
    }

    /** Streets of the stand-in city run on a 0.001-degree grid: each point moves to the nearest street. */
    private Object snapToRoads(String path) {
        List<Object> snapped = new ArrayList<>();
        if (path != null) {
            String[] pts = path.split("\\|");
            for (int i = 0; i < pts.length; i++) {
                double[] p = point(pts[i]);
                if (p == null) {
                    continue;
                }
                // Each point moves onto the nearer line of a 0.001-degree grid instead of a real
                // road, and its placeId is built from that line rather than being a Google place
                // id.
                double gLat = Math.round(p[0] * 1000) / 1000.0;
                double gLng = Math.round(p[1] * 1000) / 1000.0;
                boolean toLat = Math.abs(p[0] - gLat) < Math.abs(p[1] - gLng);
                double lat = toLat ? gLat : p[0];
                double lng = toLat ? p[1] : gLng;
                snapped.add(m("location", m("latitude", lat, "longitude", lng), "originalIndex", i,
                        "placeId", "road-" + (toLat ? "lat" + gLat : "lng" + gLng)));
            }
        }
        return m("snappedPoints", snapped);
    }

    private Object streetView(String location) {
        double[] p = point(location);
        if (p == null) {
            return m("status", "ZERO_RESULTS");
        }
        // Any parseable location gets status OK and a pano id built from its coordinates, whereas
        // Google's metadata answers ZERO_RESULTS where it has no panorama.
        return m("status", "OK", "location", m("lat", p[0], "lng", p[1]),
                "pano_id", String.format(Locale.US, "pano-%.4f-%.4f", p[0], p[1]));
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}

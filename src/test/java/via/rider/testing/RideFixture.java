package via.rider.testing;

import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Predicate;

import backend.RiderBackend;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.repository.CredentialsRepository;

/**
 * A logged-in rider with a card (made through the app's sign-up request) and, where a test needs
 * one, a ride booked through the stand-in's proposal and accept paths.
 */
public final class RideFixture {

    /** A pickup and drop-off inside the stand-in's service area. */
    public static final double O_LAT = 40.005, O_LNG = -100.005, D_LAT = 39.99, D_LNG = -99.99;

    /**
     * One shared mapper is enough; reading trees needs no per-test configuration.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public final RiderBackend backend;
    public final Credentials rider;
    /** The proposal last booked by bookRide. */
    public long lastProposalId;

    private RideFixture(RiderBackend backend, Credentials rider) {
        this.backend = backend;
        this.rider = rider;
    }

    /** A rider with a card, signed up through the app's own request and logged in (SignedUpRider). */
    public static RideFixture loggedInRider(RiderBackend backend) {
        // The rider is read back from the stored credentials, so the fixture holds the same id and
        // token the app will send.
        SignedUpRider.logIn("dana@example.com", "4242");
        return new RideFixture(backend, new CredentialsRepository(RuntimeEnvironment.getApplication()).<Credentials>getCredentials().get());
    }

    /** Asks the stand-in for proposals from O to D; returns its answer (proposal.proposal_uuid ...). */
    public JsonNode proposals(int passengers) {
        // The JSON is built by concatenation; the double constants print as plain numbers such as
        // 40.005 and -100.005.
        return post("ops/rider/proposal/get", "{\"whos_asking\":" + whosAsking() + ",\"city_id\":1,"
                + "\"ride_request\":{\"origin\":{\"latlng\":{\"lat\":" + O_LAT + ",\"lng\":" + O_LNG + "}},"
                + "\"destination\":{\"latlng\":{\"lat\":" + D_LAT + ",\"lng\":" + D_LNG + "}},\"n_passengers\":" + passengers + "}}");
    }

    /** Asks for proposals and accepts the shared one; returns the accept answer (ride_details.ride_id ...). */
    public JsonNode bookRide() {
        return bookRide(1);
    }

    /** bookRide for this many passengers. */
    public JsonNode bookRide(int passengers) {
        JsonNode proposals = proposals(passengers);
        // at() on a missing path yields a missing node whose asLong is 0.
        long proposalId = proposals.at("/proposal/proposal_id").asLong();
        // Set before the accept, so it names the proposal even if the accept fails.
        lastProposalId = proposalId;
        JsonNode accepted = post("ops/rider/proposal/accept", "{\"whos_asking\":" + whosAsking()
                + ",\"city_id\":1,\"proposal_id\":" + proposalId + "}");
        assertNotNull(accepted.at("/ride_details/ride_id"));
        return accepted;
    }

    /** Books a single prescheduled ride two hours from now through the stand-in's series path. */
    public JsonNode bookScheduledRide() {
        // Four half hours from the start of the current half hour: the ride opens more than 1.5
        // and at most 2 hours from now.
        return bookScheduledSeries(4, "OT", 0);
    }

    /** Books a series (OT once, D daily, W weekly) opening the given half hours from now, its rides until end (ms, 0 for none). */
    public JsonNode bookScheduledSeries(int halfHoursAhead, String type, long end) {
        // Rounds now down to a half-hour boundary (1800000 ms) and adds halfHoursAhead of them.
        // For example, at 10:17 with 4 the slot opens at 12:00 and closes at 12:30.
        long opening = (System.currentTimeMillis() / 1800000 + halfHoursAhead) * 1800000;
        return post("ops/rider/proposal/prescheduled/recurring/book", "{\"whos_asking\":" + whosAsking() + ",\"city_id\":1,"
                + "\"prescheduled_recurring_series_details\":{\"origin\":{\"latlng\":{\"lat\":" + O_LAT + ",\"lng\":" + O_LNG + "}},"
                + "\"destination\":{\"latlng\":{\"lat\":" + D_LAT + ",\"lng\":" + D_LNG + "}},\"n_passengers\":1,"
                + "\"recurring_series_type\":\"" + type + "\"},\"end_date_timestamp\":" + end
                + ",\"prescheduled_recurring_series_ride_details\":{\"opening_timeslot_ts\":"
                + opening + ",\"closing_timeslot_ts\":" + (opening + 1800000) + ",\"timeslot_method\":\"departure\"}}");
    }

    /** One heartbeat of the rider (moves the ride one state on, as the stand-in does). */
    public JsonNode heartbeat() {
        return post("ops/rider/heartbeat", "{\"whos_asking\":" + whosAsking() + ",\"city_id\":1}");
    }

    /**
     * Starts the app (HomeActivity, then the map it opens for the stored rider) and lets the map's
     * heartbeats run (3 s apart on the test clock) until the map shows what the test waits for.
     */
    public static MapActivity startMap(String what, Predicate<MapActivity> shown) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.waitFor("the map to be started", () -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent next = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        BackendRule.waitFor(what, () -> {
            // Each poll moves the main looper 3 s on, running the map's timed heartbeats before
            // the predicate is checked.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return shown.test(map);
        });
        return map;
    }

    private String whosAsking() {
        return "{\"user_type\":\"RIDER\",\"id\":" + rider.getId() + ",\"auth_token\":\"" + rider.getAuthToken() + "\"}";
    }

    private JsonNode post(String path, String json) {
        try {
            // Paths carry no leading slash, so the base URL is expected to end with one.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection's getInputStream throws on error codes, so any non-200 answer
            // fails here with the body read from the error stream.
            if (c.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + c.getResponseCode() + ": "
                        + new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            return MAPPER.readTree(c.getInputStream());
        } catch (IOException e) {
            // IO failures become assertion errors, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}

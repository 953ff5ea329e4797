/*
 * Checks the path and JSON body that two request wrappers POST, using a MockWebServer that takes
 * the place of the backend. Each test queues one reply, sends the wrapper, reads the recorded
 * request and then waits for the parsed reply. Both listeners are answer::set, so a success and an
 * error alike end the wait.
 */
package via.rider.frontend.request;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.auth.UserType;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.MessageResponse;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.testing.BackendRule;
import via.rider.util.DeviceInfoProvider;

/** Each wrapper posts its own path with the JSON body built from its arguments. */
@RunWith(RobolectricTestRunner.class)
public class RequestBodyTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Rider id 5 with token "token-5". The assertions read these back under whos_asking.
     */
    private final Credentials2 rider = new Credentials2(UserType.RIDER, 5L, "token-5");
    private final ClientDetails headers = new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest();
    /**
     * Written by whichever listener fires and read by the waitFor condition.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // The wrappers send to the app's configured base URL, so the mock listens on that URL's
        // port.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.default_server_base_url)).getPort());
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down frees the port for the next test, which binds the same one.
        server.shutdown();
    }

    @Test
    public void promoCodeWrapperPostsTheCodeForTheRider() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"uuid\":\"u1\",\"message\":\"Code applied\"}"));
        // City 3 and code WELCOME should come back as city_id 3 and promo_code.
        new UsePromoCodeRequest(rider, 3L, "WELCOME", headers, answer::set, answer::set).send();

        JsonNode body = received("/account/rider/promo_code/apply");
        assertEquals("WELCOME", body.get("promo_code").asText());
        assertEquals(3L, body.get("city_id").asLong());
        assertEquals("token-5", body.get("whos_asking").get("auth_token").asText());
        // The body is checked first: takeRequest blocks on the server side, while the reply only
        // reaches the listener when waitFor idles the main looper.
        BackendRule.waitFor("the answer", () -> answer.get() != null);
        assertEquals("Code applied", ((PromoCodeResponse) answer.get()).getMessage());
    }

    @Test
    public void cancelSearchWrapperPostsTheProposal() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"uuid\":\"u2\",\"message\":\"Cancelled\"}"));
        // 77 is the proposal id and 3 the city.
        new CancelRideRequest(rider, 77L, 3L, headers, answer::set, answer::set).send();

        JsonNode body = received("/ops/rider/proposal/cancel");
        assertEquals(77L, body.get("proposal_id").asLong());
        assertEquals(5L, body.get("whos_asking").get("id").asLong());
        BackendRule.waitFor("the answer", () -> answer.get() != null);
        // Comparing exact classes rejects both subclasses and error objects.
        assertEquals(MessageResponse.class, answer.get().getClass());
    }

    private JsonNode received(String path) throws Exception {
        // takeRequest returns null after 20 seconds, and the next line then throws
        // NullPointerException, failing the test.
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals(path, request.getPath());
        return new ObjectMapper().readTree(request.getBody().readUtf8());
    }
}

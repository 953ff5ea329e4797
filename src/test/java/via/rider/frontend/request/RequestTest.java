/*
 * Runs the real request wrappers against BackendRule's backend. The answer method records both the
 * object a listener received and the thread that delivered it. Because both listeners are
 * this::answer, the cast in each test is what checks which type arrived. One test stops the
 * backend to see how a failed connection is reported.
 */
package via.rider.frontend.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import via.rider.frontend.model.geo.LatLng;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.response.CityResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.util.DeviceInfoProvider;
import via.rider.testing.BackendRule;

/**
 * The request wrappers every job sends through: an answer reaches the response listener on the
 * main thread, an error answer reaches the error listener as the error type the server named, and
 * an unreachable server as a plain APIError.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * result and listenerThread are AtomicReferences because they are written by the listener and
     * read by the waitFor condition.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Thread> listenerThread = new AtomicReference<>();

    private void answer(Object value) {
        // The thread is stored before the value, so it is already set once result turns non-null.
        listenerThread.set(Thread.currentThread());
        result.set(value);
    }

    @Test
    public void answerIsParsedAndDeliveredOnTheMainThread() {
        new GetCityRequest(new LatLng(40.0, -100.0), null, headers(), null, this::answer, this::answer).send();

        BackendRule.waitFor("the city", () -> result.get() != null);
        CityResponse city = (CityResponse) result.get();
        assertEquals("Sample City", city.getCityInfo().getCityName());
        // The listener must run on the main looper's thread, not on the thread that made the HTTP
        // call.
        assertSame(Looper.getMainLooper().getThread(), listenerThread.get());
    }

    @Test
    public void errorAnswersBecomeTheNamedErrorTypeWithTheirDetails() {
        // The backend rejects this unknown e-mail with an error that arrives as an AuthError
        // carrying its message and the API path.
        new ManualLoginRequest("nobody@example.com", "secret1", null, headers(), new LatLng(40.0, -100.0),
                this::answer, this::answer).send();
        BackendRule.waitFor("the login error", () -> result.get() != null);
        AuthError auth = (AuthError) result.get();
        assertEquals("Wrong e-mail or password", auth.getFrontendError());
        assertEquals("/account/rider/login", auth.getApiPath());

        // Clearing the result makes the next waitFor wait for the second answer instead of
        // returning on the first.
        result.set(null);
        // The number "12" for US over SMS is refused and reported as an illegal phone.
        new RequestVerificationCodeRequest(null, "12", "US", CommunicationMethod.SMS, null, headers(),
                this::answer, this::answer).send();
        BackendRule.waitFor("the verification error", () -> result.get() != null);
        assertTrue(((PhoneVerificationUserError) result.get()).isIllegalPhone());
    }

    @Test
    public void unreachableServerGivesAPlainApiError() {
        // With the backend stopped, the connection fails and no server error body exists to name a
        // type.
        backend.get().stop();
        new GetCityRequest(new LatLng(40.0, -100.0), null, headers(), null, this::answer, this::answer).send();

        BackendRule.waitFor("the failure", () -> result.get() != null);
        APIError error = (APIError) result.get();
        // Comparing exact classes rejects subclasses such as AuthError.
        assertEquals(APIError.class, error.getClass());
        assertNull(error.getFrontendError());
    }

    private static via.rider.frontend.model.client.ClientDetails headers() {
        return new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest();
    }
}

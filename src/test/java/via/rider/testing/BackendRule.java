package via.rider.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.StandInLocationService;

import backend.RiderBackend;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.ViaRiderDatabaseManager;
import dc.micro_transit.R;

/**
 * Runs the backend stand-in for one test at the address the app is built to call
 * ({@code R.string.default_server_base_url}), with fresh state each test.
 */
public class BackendRule extends ExternalResource {

    private RiderBackend backend;

    /**
     * Also gives the test a new default event bus (the app's bus is EventBus.getDefault(), one per
     * test JVM): screens that earlier tests left running stay registered on the old one and would
     * answer this test's events. The app's database and saved favourites (singletons made once per
     * JVM) are opened anew in this test's application, as on a fresh install. Play services'
     * location service is bound to its stand-in, as on a phone with Play services (the bound
     * service outlives the test, so every test binds the same).
     */
    @Override
    protected void before() throws Throwable {
        // Clearing the private static makes the next getDefault build a new bus; a renamed field
        // in EventBus breaks this.
        java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Method initDb = ViaRiderDatabaseManager.class.getDeclaredMethod("initDb");
        java.lang.reflect.Field database = ViaRiderDatabaseManager.class.getDeclaredField("mDatabase");
        initDb.setAccessible(true);
        database.setAccessible(true);
        // initDb runs on the singleton so the database opens in this test's application.
        database.set(ViaRiderDatabaseManager.getInstance(), initDb.invoke(ViaRiderDatabaseManager.getInstance()));
        java.lang.reflect.Field favorites = FavoritesAddressRepository.class.getDeclaredField("sInstance");
        favorites.setAccessible(true);
        favorites.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(StandInLocationService.BIND,
                new ComponentName("com.google.android.gms", "location"), StandInLocationService.broker());
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.default_server_base_url));
        // The port is read from the same resource URL the app calls, so requests reach this
        // backend.
        backend = new RiderBackend().start(url.getPort());
    }

    @Override
    protected void after() {
        // ExternalResource calls after() even when the test fails, so the port is freed for the
        // next test.
        backend.stop();
    }

    public RiderBackend get() {
        return backend;
    }

    /**
     * Runs the main looper (where the app's request listeners are called) until the condition
     * holds, for at most 20 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second wall-clock limit; fail throws, ending the loop.
        long end = System.currentTimeMillis() + 20000;
        // If the condition already holds, this returns without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets background threads such as network calls progress between idles instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}

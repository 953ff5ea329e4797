/*
 * Drives DeeplinkingActivity under Robolectric and checks which activity it starts for a push or a
 * view intent. route builds the activity with an intent and reads the next activity it started;
 * push builds the data bundle that ViaFirebaseMessagingService turns into a notification; tap
 * finds the posted notification by title and routes the intent saved in its content PendingIntent.
 * Each test signs up a rider first so routing sees a logged-in account, and the last test then
 * drops the stored credentials to reach the logged-out path.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.services.ViaFirebaseMessagingService;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/** Each push, or a deep link, opens the page it names through DeeplinkingActivity and DeepLinkRouter. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own rule;
     * backend.get() later reads the server state this rule holds.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /** What DeeplinkingActivity starts for the given intent. */
    private static Intent route(Intent link) {
        // setup() runs create, start and resume, so any routing done in those callbacks has
        // already happened when the shadow is read.
        DeeplinkingActivity activity = Robolectric.buildActivity(DeeplinkingActivity.class, link).setup().get();
        // Returns null when nothing was started, so callers that go on to getComponent() fail with
        // a NullPointerException rather than an assertion message.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A Leanplum push with these extras (key, value, ...), as Firebase hands it to the app. */
    private static RemoteMessage push(String id, String... extras) {
        Bundle data = new Bundle();
        data.putString("lp_message", "News for you");
        data.putString("_lpm", id);
        data.putString("lp_channel", "{\"id\":\"news\",\"name\":\"News\",\"importance\":3}");
        // Pairs are read as key, value; an odd trailing key has no partner and is skipped because
        // the loop needs i + 1 < length.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            data.putString(extras[i], extras[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** What tapping the shown notification with this title opens. */
    private static Intent tap(String title) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Scans every notification the shadow NotificationManager holds, so two pushes posted
        // before any tap can both be found.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                // The PendingIntent's saved intent is what a tap would fire; routing it through
                // DeeplinkingActivity gives the page that tap opens.
                return route(shadowOf(n.contentIntent).getSavedIntent());
            }
        }
        throw new AssertionError("no notification \"" + title + "\"");
    }

    @Test
    public void twoPushesEachOpenTheirOwnPageAndThePromoCodeAddsCredit() {
        Credentials rider = SignedUpRider.create("push@example.com");
        ViaFirebaseMessagingService service = Robolectric.buildService(ViaFirebaseMessagingService.class).create().get();
        // Both pushes are delivered before either is tapped, so the second must not replace the
        // first one's intent.
        service.onMessageReceived(push("m1", "push_title", "A gift for you", "page", "promo_code_page", "promo_code", "WELCOME5"));
        service.onMessageReceived(push("m2", "push_title", "Your rides", "page", "history_page"));

        // Taps in the reverse order of arrival; each notification must still open its own page.
        assertEquals(HistoryActivity.class.getName(), tap("Your rides").getComponent().getClassName());
        Intent opened = tap("A gift for you");
        assertEquals(PromoCodesActivity.class.getName(), opened.getComponent().getClassName());
        PromoCodesActivity promo = Robolectric.buildActivity(PromoCodesActivity.class, opened).setup().get();
        // The promo_code extra of the push reaches PromoCodesActivity through the routed intent
        // and prefills the code field.
        assertEquals("WELCOME5", ((TextView) promo.findViewById(R.id.promo_code_et)).getText().toString());

        promo.findViewById(R.id.toolbarDone).performClick();
        // The dialog is the signal that the server answered the submit; the balance is checked
        // only after it appears.
        BackendRule.waitFor("the promo result", () -> ShadowDialog.getLatestDialog() != null);
        // The balance is in cents, so 500 is a credit of 5.00.
        assertEquals(500, backend.get().getBalanceCents(rider.getId()));
    }

    @Test
    public void appLinkOpensHistory() {
        SignedUpRider.create("link@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("microtransit://history_page"));
        Intent opened = route(link);
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        // For a view intent, the URI host is what reaches HistoryActivity as the "page" extra.
        assertEquals("history_page", opened.getStringExtra("page"));
    }

    @Test
    public void unknownOrGatedPagesAndLoggedOutRidersStartTheAppWithThePage() {
        SignedUpRider.create("gate@example.com");
        for (String page : new String[]{"no_such_page", "billing_page"}) {
            Intent opened = route(new Intent().putExtra("page", page));
            // The page name is passed as the assertion message so a failure says which of the two
            // pages went wrong.
            assertEquals(page, HomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(page, opened.getStringExtra("page"));
        }
        // Removes the stored credentials, so the following route runs as a logged-out rider.
        new via.rider.repository.CredentialsRepository(RuntimeEnvironment.getApplication()).drop();
        Intent opened = route(new Intent(Intent.ACTION_VIEW, Uri.parse("microtransit://history_page")));
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // Tests a single bit of the flags: the home screen must start in a new task in place of
        // the current one.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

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
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/** Job 40: a push or a deep link opens the page it names through DeeplinkingActivity and DeepLinkRouter. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** What DeeplinkingActivity starts for the given intent. */
    private static Intent route(Intent link) {
        DeeplinkingActivity activity = Robolectric.buildActivity(DeeplinkingActivity.class, link).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void promoPushOpensPromoCodesWithTheCodeAndApplyingItAddsCredit() {
        Credentials rider = SignedUpRider.create("push@example.com");
        Bundle payload = new Bundle();
        payload.putString("page", "promo_code_page");
        payload.putString("promo_code", "WELCOME5");
        payload.putString("push_title", "A gift for you");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "push");
        new NotificationCustomizer().customize(builder, payload);
        Notification notification = builder.build();

        Intent opened = route(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(PromoCodesActivity.class.getName(), opened.getComponent().getClassName());
        PromoCodesActivity promo = Robolectric.buildActivity(PromoCodesActivity.class, opened).setup().get();
        assertEquals("WELCOME5", ((TextView) promo.findViewById(R.id.promo_code_et)).getText().toString());

        promo.findViewById(R.id.toolbarDone).performClick();
        BackendRule.waitFor("the promo result", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(500, backend.get().getBalanceCents(rider.getId()));
    }

    @Test
    public void appLinkOpensHistory() {
        SignedUpRider.create("link@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("microtransit://history_page"));
        Intent opened = route(link);
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("history_page", opened.getStringExtra("page"));
    }

    @Test
    public void unknownOrGatedPagesAndLoggedOutRidersStartTheAppWithThePage() {
        SignedUpRider.create("gate@example.com");
        for (String page : new String[]{"no_such_page", "billing_page"}) {
            Intent opened = route(new Intent().putExtra("page", page));
            assertEquals(page, HomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(page, opened.getStringExtra("page"));
        }
        new via.rider.repository.CredentialsRepository(RuntimeEnvironment.getApplication()).drop();
        Intent opened = route(new Intent(Intent.ACTION_VIEW, Uri.parse("microtransit://history_page")));
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

/*
 * Opens the ride-pass screen directly for a logged-in rider, picks the only listed pass and checks
 * its description. It then tries the purchase twice. The first try runs while the backend reports
 * purchases as unpaid and must leave the account without an active subscription. After
 * setPurchasesPaid(true), the second try must succeed and store the pass's title on the account.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/** The drawer's ride-pass screen lists the pass, shows its details and buys it (refused while the billing stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ViaPassTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aPassIsChosenAndBoughtOnceTheBillingStandInSaysPaid() {
        long rider = SignedUpRider.logIn("pass@example.com", "4242");
        ViaPassActivity screen = Robolectric.buildActivity(ViaPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();
        // Exactly one child is expected; a list with more or fewer passes never satisfies the
        // wait.
        BackendRule.waitFor("the pass list", () -> {
            RecyclerView list = screen.findViewById(R.id.subscription_options_list);
            return list != null && list.getChildCount() == 1;
        });
        ((RecyclerView) screen.findViewById(R.id.subscription_options_list)).getChildAt(0).performClick();
        BackendRule.waitFor("the pass details", () -> screen.findViewById(R.id.btnPurchase) != null
                && screen.findViewById(R.id.btnPurchase).isShown());
        assertEquals("30-day ride pass", ((TextView) screen.findViewById(R.id.tvSubscriptionOptionExplanation)).getText().toString());

        screen.findViewById(R.id.btnPurchase).performClick();
        // Confirming the failure dialog returns to the details, where the same purchase button is
        // clicked again below.
        AppDialogs.confirm("The payment of $49.00 was not completed");
        // Jackson's at() yields a missing node for an absent path, so this passes only if the
        // account JSON has no active_subscription field at all.
        assertTrue(backend.get().getRiderAccount(rider).at("/active_subscription").isMissingNode());

        backend.get().setPurchasesPaid(true);
        screen.findViewById(R.id.btnPurchase).performClick();
        AppDialogs.await("Your ride pass is active");
        assertEquals("30-day ride pass", backend.get().getRiderAccount(rider).at("/active_subscription/title").asText());
    }
}

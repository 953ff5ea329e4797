/*
 * Runs the ride-credit screen against the backend rule. Each purchase goes through a confirmation
 * dialog, is refused while the backend marks purchases unpaid, and adds 1000 cents once
 * setPurchasesPaid(true) is set. The auto-refill switch turns on for a rider logged in with a
 * card, and stays off with a refusal dialog for one without. open() builds the screen and waits
 * for its two purchase options, and buyFirstOption() taps and confirms the first.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import via.rider.components.CheckableImageView;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * Buying ride credit from the drawer's ride-credit screen (the billing stand-in decides
 * paid or not); the auto-refill switch on the same screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RideCreditTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void anUnpaidPurchaseIsRefusedAndAPaidOneAddsTheCredit() {
        long rider = SignedUpRider.logIn("credit@example.com", "4242");
        RideCreditActivity screen = open();
        RecyclerView options = screen.findViewById(R.id.purchase_options_list);

        buyFirstOption(options);
        AppDialogs.confirm("The payment of $10.00 was not completed");
        assertEquals(0, backend.get().getRiderAccount(rider).at("/account_balance/balance").asLong());

        // From here the backend treats purchases as paid, so the same tap and confirmation now
        // succeed.
        backend.get().setPurchasesPaid(true);
        buyFirstOption(options);
        AppDialogs.confirm("$10.00 of ride credit was added");
        // 1000 cents matches the $10.00 option.
        assertEquals(1000, backend.get().getRiderAccount(rider).at("/account_balance/balance").asLong());
        // Runs the main-thread work queued after the purchase so the balance label shows the new
        // amount before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("$10.00", ((TextView) screen.findViewById(R.id.ride_credit_balance)).getText().toString());
    }

    @Test
    public void autoRefillTurnsOnWithASavedCardAndIsRefusedWithout() {
        long withCard = SignedUpRider.logIn("refill@example.com", "4242");
        CheckableImageView refill = open().findViewById(R.id.billing_auto_refill);
        refill.performClick();
        AppDialogs.confirm("Turn on auto-refill?");
        AppDialogs.confirm("Auto-refill is on");
        assertTrue(refill.isChecked());
        assertTrue(backend.get().getRiderAccount(withCard).at("/account_balance/do_auto_refill").asBoolean());

        // A second login inside the test switches to a rider without a card, and a fresh screen is
        // opened for that rider.
        long withoutCard = SignedUpRider.logIn("nocard@example.com");
        CheckableImageView refused = open().findViewById(R.id.billing_auto_refill);
        refused.performClick();
        AppDialogs.confirm("Turn on auto-refill?");
        AppDialogs.await("Add a payment method to turn on auto-refill");
        assertFalse(refused.isChecked());
        assertFalse(backend.get().getRiderAccount(withoutCard).at("/account_balance/do_auto_refill").asBoolean());
    }

    /** Opens the screen as the drawer does and waits for its purchase options. */
    private static RideCreditActivity open() {
        RideCreditActivity screen = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        RecyclerView options = screen.findViewById(R.id.purchase_options_list);
        // The wait holds until the list has laid out exactly two child rows, which buyFirstOption
        // relies on.
        BackendRule.waitFor("the purchase options", () -> options.getChildCount() == 2);
        return screen;
    }

    /** Taps the first option and confirms it. */
    private static void buyFirstOption(RecyclerView options) {
        options.getChildAt(0).performClick();
        // Both purchases in the test confirm this same $10.00 prompt, so the first row is the
        // $10.00 option.
        AppDialogs.confirm("Buy $10.00 of ride credit?");
    }
}

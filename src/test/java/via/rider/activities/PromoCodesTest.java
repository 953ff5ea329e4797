/*
 * Drives the promo-code screen against the backend rule. A logged-in rider redeems "welcome5", and
 * the screen closes with the new balance in its result. The backend balance is then checked.
 * Redeeming "WELCOME5" next brings a refusal dialog and leaves the balance unchanged, so the test
 * expects the code in either case to count as one code.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

/** The drawer's promo-code screen applies a known code once; a second use is refused. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodesTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aKnownCodeAddsCreditOnceAndItsSecondUseIsRefused() {
        long rider = SignedUpRider.logIn("promo@example.com");

        PromoCodesActivity screen = redeem("welcome5");
        AppDialogs.confirm("$5.00 of ride credit was added");
        // The result intent is read only after the screen finishes, which follows dismissing the
        // confirmation dialog.
        BackendRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals("$5.00", shadowOf(screen).getResultIntent()
                .getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE"));
        // The balance is kept in cents: 500 here is the "$5.00" the screen returned.
        assertEquals(500, backend.get().getRiderAccount(rider).at("/account_balance/balance").asLong());

        redeem("WELCOME5");
        AppDialogs.await("You already used the promo code WELCOME5");
        assertEquals(500, backend.get().getRiderAccount(rider).at("/account_balance/balance").asLong());
    }

    /** Opens the screen as the drawer does, enters the code, presses Done. */
    private static PromoCodesActivity redeem(String code) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the code is typed.
        PromoCodesActivity screen = Robolectric.buildActivity(PromoCodesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.promo_code_et)).setText(code);
        screen.findViewById(R.id.toolbarDone).performClick();
        return screen;
    }
}

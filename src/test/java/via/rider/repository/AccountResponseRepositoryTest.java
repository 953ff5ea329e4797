/*
 * Signs a rider in, starts the map until it has saved the fetched account, then reads the account
 * through a new repository built on the application context. The check is that the default payment
 * method keeps its type and card digits.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;
import via.rider.testing.SignedUpRider;
import via.rider.util.ProfilePaymentUtils;

/** The map saves the fetched account; the next start hands it, read back, to the profile and payment screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountResponseRepositoryTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void theSavedAccountReadBackKeepsItsDefaultMethodsType() {
        SignedUpRider.logIn("saved@example.com", "4242");
        // Each poll builds a new repository on the map, so it reads what was stored rather than
        // something held in memory.
        RideFixture.startMap("the account to be saved", map -> new AccountResponseRepository(map).getAccountResponse() != null);

        // Reading through the application context instead of the map shows the saved account is
        // available without the activity.
        StoredPaymentMethod card = ProfilePaymentUtils.getDefaultPaymentMethod(
                new AccountResponseRepository(RuntimeEnvironment.getApplication()).getAccountResponse().getRiderAccount());
        assertEquals(PaymentMethodType.CREDIT_CARD, card.getPaymentMethod());
        // "4242" is the card given at sign-up.
        assertEquals("4242", card.getViewableCardDetails().getLastFourDigits());
    }
}

/*
 * Drives the sign-up screens under Robolectric against the backend held by the JUnit rule, then
 * checks what the backend recorded and what the app stored. Every test reaches the sign-up screen
 * through openSignUp, which starts the home activity, waits for the sign-up button to be shown and
 * taps it. fillAndTapNext then types a complete form and taps next, and fillAndContinue also
 * expects the SMS-code screen to follow. The tests cover the whole path through the card screen to
 * home, a refused code, the terms page, an email already taken, and the web verification page that
 * comes before the code screen when the backend asks for it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.testing.Screens.dialogMessage;
import static via.rider.testing.Screens.enterCode;
import static via.rider.testing.Screens.next;
import static via.rider.testing.Screens.nextIntent;
import static via.rider.testing.Screens.type;

import android.webkit.WebView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Riders;
import via.rider.testing.WebPages;

/** Sign up from the welcome screen, verify the phone by the SMS code, add a card; web verification; terms. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh rule;
     * backend.get() is how the tests read and change the server state they run against.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    private static SignUpActivity openSignUp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The button is looked up on every poll, so the wait passes only once it exists and is
        // shown; clicking before that would call performClick on a null view or on a hidden page.
        BackendRule.waitFor("welcome pages", () -> home.findViewById(R.id.btnSignUp) != null
                && home.findViewById(R.id.btnSignUp).isShown());
        home.findViewById(R.id.btnSignUp).performClick();
        return next(home, SignUpActivity.class);
    }

    /** Fills the sign-up form and goes on to the SMS code screen. */
    private static EnterVerificationCodeActivity fillAndContinue() {
        // Kept apart from fillAndTapNext so that tests expecting the form to be refused can stop
        // before any next screen is required.
        SignUpActivity signUp = fillAndTapNext();
        return next(signUp, EnterVerificationCodeActivity.class);
    }

    private static SignUpActivity fillAndTapNext() {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.first_name, "Dana");
        type(signUp, R.id.last_name, "Levi");
        type(signUp, R.id.etEmail, "dana@example.com");
        // Ten digits with no country code; the tests look the issued code up under the +1
        // formatted number, so the app has to add the US prefix itself.
        type(signUp, R.id.cell_phone, "2125550123");
        type(signUp, R.id.etPassword, "secret1");
        // Whether a screen follows this tap depends on the backend's answer, which is why each
        // caller decides what to expect next.
        signUp.findViewById(R.id.tvNext).performClick();
        return signUp;
    }

    @Test
    public void signUpVerifiesThePhoneAndCreatesTheAccount() {
        EnterVerificationCodeActivity verify = fillAndContinue();
        // Reads the code the backend issued for the formatted number instead of receiving an SMS;
        // null means the app never asked for a code for that phone.
        String code = backend.get().getIssuedVerificationCode("+1 212 555 0123");
        assertNotNull("an SMS code was issued", code);
        enterCode(verify, code);

        AddPaymentMethodActivity card = next(verify, AddPaymentMethodActivity.class);
        type(card, R.id.etCardNumber, "4111111111111111");
        type(card, R.id.etCardExpiry, "12/30");
        type(card, R.id.etCardCvv, "123");
        card.findViewById(R.id.btnAddPaymentDone).performClick();

        nextIntent(card, HomeActivity.class);
        Map<String, Object> rider = backend.get().getRider("dana@example.com");
        assertNotNull("the account was created", rider);
        assertEquals("Dana", rider.get("first_name"));
        assertEquals("secret1", rider.get("password"));
        // The stored phone may carry a plus sign, spaces or dashes, so all non-digits are stripped
        // and only the end is compared; for example "+1 212 555 0123" becomes 12125550123, which
        // ends with the typed ten digits.
        assertTrue(String.valueOf(rider.get("phone")).replaceAll("\\D", "").endsWith("2125550123"));
        assertEquals(1, rider.get("payment_methods"));
        // the card was tokenized by the gateway, not only its last digits sent
        assertTrue(backend.get().getRequestedPaths().contains("/braintree/client_api/v1/payment_methods/credit_cards"));
        // The rider id the app saved locally must equal the new account's id, so sign-up also left
        // the app logged in as that rider.
        assertEquals(rider.get("id"), new CredentialsRepository(RuntimeEnvironment.getApplication()).getRiderId());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndShown() {
        EnterVerificationCodeActivity verify = fillAndContinue();
        String code = backend.get().getIssuedVerificationCode("+1 212 555 0123");
        // Picks a code that differs from the issued one: 0000, or 1111 when 0000 is the real code.
        enterCode(verify, code.equals("0000") ? "1111" : "0000");

        assertEquals("The code is wrong, please try again", dialogMessage());
        // No activity was started, so the user stays on the code screen to try again.
        assertNull(shadowOf(verify).getNextStartedActivity());
        // A failed verification leaves no account behind for this email.
        assertNull(backend.get().getRider("dana@example.com"));
    }

    @Test
    public void theTermsOfUseOpenFromTheSignUpScreen() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.btnTermsOfUse).performClick();

        LegalAgreementsWebViewActivity legal = next(signUp, LegalAgreementsWebViewActivity.class);
        WebView page = (WebView) legal.findViewById(R.id.webview);
        // The expected URL is the backend's base URL plus legal/terms, the terms link the
        // backend's configuration hands out, checked as the last URL the WebView loaded.
        assertEquals(backend.get().getBaseUrl() + "legal/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anEmailAlreadyInUseIsRefusedAndShown() {
        // The clashing account is made first through the app's own requests with another password,
        // so only the email collides.
        Riders.create(backend.get(), "dana@example.com", "other1");
        SignUpActivity signUp = fillAndTapNext();

        assertEquals("An account with dana@example.com already exists", dialogMessage());
        // Nothing is started from the sign-up screen, so the user stays on the form to change the
        // email.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpPassesTheWebVerificationPageBeforeTheSmsCode() throws Exception {
        // Set before the form is sent, so the flow sees the requirement from its first request.
        backend.get().setWebVerificationRequired(true);
        SignUpActivity signUp = fillAndTapNext();

        WebVerificationActivity web = next(signUp, WebVerificationActivity.class);
        // Fills and submits the page's email and id_number form fields inside the activity's
        // WebView.
        WebPages.submitForm(web.findViewById(R.id.webview), "email", "dana@example.com", "id_number", "20481234");

        // Checked on signUp rather than on web: the code screen is expected to be started from the
        // sign-up activity once the web page is done.
        nextIntent(signUp, EnterVerificationCodeActivity.class);
        assertTrue(backend.get().isWebVerified("dana@example.com"));
        assertNotNull(backend.get().getIssuedVerificationCode("+1 212 555 0123"));
    }
}

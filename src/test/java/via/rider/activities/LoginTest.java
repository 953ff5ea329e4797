/*
 * Tests of logging in from the welcome screen. Each seeds a rider in the backend with
 * Riders.create, opens LoginActivity from HomeActivity through openLogin, types into its fields
 * with the Screens helpers, then checks the outcome against both the backend's rider record and
 * the credentials the app stored in CredentialsRepository. A success is seen as HomeActivity being
 * started next; a refusal as a dialog with no activity started and nothing stored.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.testing.Screens.dialogMessage;
import static via.rider.testing.Screens.next;
import static via.rider.testing.Screens.nextIntent;
import static via.rider.testing.Screens.pressInDialog;
import static via.rider.testing.Screens.type;

import android.app.Activity;
import android.content.DialogInterface;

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

/** Log in with e-mail and password from the welcome screen, through the tenant's web login page; forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Builds HomeActivity with no credentials, waits for the welcome pages, presses log in and
     * returns the LoginActivity that Screens.next gives for the started login screen.
     */
    private LoginActivity openLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // findViewById is checked for null first because the button may not exist before the
        // welcome pages are inflated.
        BackendRule.waitFor("welcome pages", () -> home.findViewById(R.id.btnLogin) != null
                && home.findViewById(R.id.btnLogin).isShown());
        home.findViewById(R.id.btnLogin).performClick();
        return next(home, LoginActivity.class);
    }

    @Test
    public void logInWithEmailAndPassword() {
        // The rider must exist in the backend before the login screen sends its request.
        Riders.create(backend.get(), "noa@example.com", "secret1");
        LoginActivity login = openLogin();
        type(login, R.id.etEmail, "noa@example.com");
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.tvNext).performClick();

        // A successful login goes back to HomeActivity, which then decides where a stored rider
        // goes.
        nextIntent(login, HomeActivity.class);
        CredentialsRepository stored = new CredentialsRepository(RuntimeEnvironment.getApplication());
        // Id and token are both read from the backend's record, so the test proves the app stored
        // exactly what the server issued.
        assertEquals(backend.get().getRider("noa@example.com").get("id"), stored.getRiderId());
        assertEquals(backend.get().getRider("noa@example.com").get("token"), stored.getCredentials().get().getAuthToken());
    }

    @Test
    public void wrongPasswordIsRefusedAndShown() {
        Riders.create(backend.get(), "noa@example.com", "secret1");
        LoginActivity login = openLogin();
        type(login, R.id.etEmail, "noa@example.com");
        type(login, R.id.etPassword, "wrong-one");
        login.findViewById(R.id.tvNext).performClick();

        assertEquals("Wrong e-mail or password", dialogMessage());
        // No activity started and no credentials stored together show the refusal left the rider
        // logged out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
    }

    @Test
    public void forgotPasswordSendsAResetMessage() {
        Riders.create(backend.get(), "noa@example.com", "secret1");
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_password_link).performClick();

        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.etForgotPasswordContact, "noa@example.com");
        forgot.findViewById(R.id.btnForgotPasswordSend).performClick();
        // Sending raises a confirmation dialog; its positive button is what finishes the screen.
        pressInDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // Exactly one reset is expected, so a second request for one press would fail here.
        assertEquals(1, backend.get().getRider("noa@example.com").get("password_resets"));
    }

    @Test
    public void logInThroughTheTenantsWebLoginPage() throws Exception {
        Riders.create(backend.get(), "noa@example.com", "secret1");
        // Set before openLogin, so the login screen is built while the backend offers web login.
        backend.get().offerWebLogin("sso");
        LoginActivity login = openLogin();
        login.findViewById(R.id.llWebLoginBtn).performClick();

        WebLoginActivity web = next(login, WebLoginActivity.class);
        // Fills the web page's e-mail and password fields and submits its form inside the
        // activity's WebView.
        WebPages.submitForm(web.findViewById(R.id.webview), "email", "noa@example.com", "password", "secret1");

        nextIntent(web, HomeActivity.class);
        // The stored token must equal the one the backend holds for the rider, as after a normal
        // login.
        assertEquals(backend.get().getRider("noa@example.com").get("token"),
                new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get().getAuthToken());
    }
}

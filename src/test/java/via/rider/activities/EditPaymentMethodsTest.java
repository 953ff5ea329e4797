/*
 * Robolectric tests that drive the payment-methods screen through its views against the backend
 * BackendRule provides, then check what the backend stored and what the app lists. Each test logs
 * a fresh rider in, opens the screen as the drawer's Billing item does, picks an option from
 * llPaymentMethods and waits for the screen to finish, which marks a completed save. The browser
 * flows do the trip out of the app by hand: an http-handling activity is registered, the approval
 * page is submitted or fetched over HTTP, and the result is fed back into the waiting activity.
 * The helpers at the end share the open, pick and type steps.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.access.ScreenName;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.Screens;
import via.rider.testing.WebPages;
import via.rider.testing.SignedUpRider;

/**
 * The drawer's Billing item (no saved method yet) opens this screen; a voucher typed in is
 * saved as the rider's payment method; a card typed in is tokenized by the Braintree SDK (against the
 * gateway stand-in the backend's client token points at) and saved with the nonce; PayPal, approved
 * in the browser, is tokenized by the SDK and saved with its e-mail; Google Pay, offered once the SDK's
 * readiness check (Play services' Wallet stand-in) passes, is saved; PayPal through
 * Adyen is approved on the provider's page (the redirect screen) and saved with the redirect's result.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPaymentMethodsTest {

    /**
     * A new rule per test instance; backend.get() is both the server the app talks to and the
     * store the assertions read back.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aVoucherEnteredIsSavedAsTheDefaultMethod() {
        // logIn returns the rider id used below to read that rider's account from the backend.
        long rider = SignedUpRider.logIn("voucher@example.com");
        // A lower-case code; the saved name shows it upper-cased, as asserted below.
        EditPaymentMethodsActivity screen = enterVoucher("abcd1234");

        // The screen finishes only after a save, so waiting for it puts the backend read after the
        // save.
        BackendRule.waitFor("the screen to close", screen::isFinishing);
        JsonNode saved = backend.get().getRiderAccount(rider).at("/payment_methods_details/0");
        assertEquals("Voucher ABCD1234", saved.at("/payment_method_name").asText());
        assertTrue(saved.at("/is_default").asBoolean());
    }

    @Test
    public void anInvalidVoucherIsRefusedAndTheRiderMayTryAgain() {
        long rider = SignedUpRider.logIn("badvoucher@example.com");
        // A two-character code, which must be refused after Save is pressed.
        EditPaymentMethodsActivity screen = enterVoucher("ab");

        AppDialogs.confirm("The voucher code is not valid");
        // After the refusal the screen stays open, its Save stays clickable and the rider's
        // account still has no payment method.
        assertFalse(screen.isFinishing());
        AvailablePaymentMethodsView methods = screen.findViewById(R.id.llPaymentMethods);
        assertTrue(methods.getVoucherView().findViewById(R.id.btnSave).isClickable());
        assertEquals(0, backend.get().getRiderAccount(rider).get("payment_methods_details").size());
    }

    @Test
    public void aCardEnteredIsTokenizedAddedAndListed() {
        long rider = SignedUpRider.logIn("newcard@example.com");
        EditPaymentMethodsActivity screen = open();
        // Spaced digits as a rider types them; the helper also fills the CVV with 123.
        CreditCardView card = enterCard(screen, "4111 1111 1111 1111", "12/30");
        assertTrue(card.findViewById(R.id.btnSave).isEnabled());
        card.findViewById(R.id.btnSave).performClick();

        BackendRule.waitFor("the screen to close", screen::isFinishing);
        // The backend records every path the app and SDK called; this one is the SDK's
        // card-tokenizing call.
        assertTrue(backend.get().getRequestedPaths().contains("/braintree/client_api/v1/payment_methods/credit_cards"));
        // The saved name is the brand and the last four digits behind four bullet characters.
        assertEquals("Visa \u2022\u2022\u2022\u2022 1111",
                backend.get().getRiderAccount(rider).at("/payment_methods_details/0/payment_method_name").asText());
        // Reads the account the app itself holds, so the test checks the rider's list was
        // refreshed and not only the server.
        StoredPaymentMethod listed = ViaRiderApplication.getInstance().getDataComponent().getAccountRepository()
                .getAccountResponse().getRiderAccount().getPaymentMethodDetails().get(0);
        assertEquals("1111", listed.getViewableCardDetails().getLastFourDigits());
    }

    @Test
    public void theCardFormRefusesAnInvalidNumberAndAnEmptyExpiry() {
        SignedUpRider.logIn("badcard@example.com");
        EditPaymentMethodsActivity screen = open();
        // Only the last digit differs from the accepted number, which breaks its Luhn check digit.
        CreditCardView card = enterCard(screen, "4111 1111 1111 1112", "12/30");
        // An invalid number turns the field red and keeps Save disabled.
        assertEquals(Color.RED, ((EditText) card.findViewById(R.id.custom_card_number_tv)).getCurrentTextColor());
        assertFalse(card.findViewById(R.id.btnSave).isEnabled());

        ((EditText) card.findViewById(R.id.custom_card_number_tv)).setText("4111 1111 1111 1111");
        ((EditText) card.findViewById(R.id.custom_exp_date_tv)).setText("");
        // A valid number with an empty expiry still keeps Save disabled.
        assertFalse(card.findViewById(R.id.btnSave).isEnabled());
        ((EditText) card.findViewById(R.id.custom_security_tv)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After Done on the keyboard, two idle seconds let any posted work run before checking
        // that no card was sent and the screen stayed open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(backend.get().getRequestedPaths().contains("/braintree/client_api/v1/payment_methods/credit_cards"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void payPalIsApprovedInTheBrowserAndItsAccountSaved() throws Exception {
        long rider = SignedUpRider.logIn("paypal@example.com");
        // the phone has a browser
        ComponentName browser = new ComponentName("example.browser", "example.browser.Browser");
        // Registers an activity for http views so the SDK finds a browser to switch to; without it
        // no browser intent is started.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        ActivityController<EditPaymentMethodsActivity> controller = openScreen();
        EditPaymentMethodsActivity screen = controller.get();
        // Options load asynchronously, so the PayPal button is looked up by its tag until it
        // exists.
        BackendRule.waitFor("the PayPal button", () -> screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL") != null);
        screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL").performClick();

        // the Braintree SDK switches to the browser for PayPal's approval page, which comes back to the app
        BackendRule.waitFor("the browser", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // Paused as the screen would be while the browser is in front.
        controller.pause();
        // Submits the approval form with the payer's e-mail and gets the URL the page sends the
        // browser back to.
        String back = WebPages.submitForm(shadowOf(screen).getNextStartedActivity().getDataString(), "email", "payer@example.com");
        // Delivers that URL to the SDK's browser-switch activity, as the browser's return would.
        Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back))).setup();
        // On resume the screen picks up the approved result and goes on to save it.
        controller.resume();

        BackendRule.waitFor("the screen to close", screen::isFinishing);
        JsonNode saved = backend.get().getRiderAccount(rider).at("/payment_methods_details/0");
        // Both the method name and the payer's e-mail from the approval form must be stored.
        assertEquals("PayPal", saved.at("/payment_method_name").asText());
        assertEquals("payer@example.com", saved.at("/payment_method_email").asText());
    }

    @Test
    public void googlePayIsOfferedWhereTheGatewayEnablesItAndSaved() {
        long rider = SignedUpRider.logIn("googlepay@example.com");
        EditPaymentMethodsActivity screen = open();
        // The Google Pay button is only added once the readiness check passes, so its tag
        // appearing is the first thing to wait for.
        BackendRule.waitFor("the Google Pay button", () -> screen.findViewById(R.id.llPaymentMethods).findViewWithTag("GOOGLE_PAY") != null);
        screen.findViewById(R.id.llPaymentMethods).findViewWithTag("GOOGLE_PAY").performClick();

        BackendRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals("1", backend.get().getRiderAccount(rider).at("/payment_methods_details/0/payment_method_type").asText());
    }

    @Test
    public void payPalThroughAdyenIsApprovedOnTheProvidersPageAndSaved() throws Exception {
        // Makes Adyen the PayPal provider, so the button leads to the redirect screen instead of
        // the SDK's browser switch.
        backend.get().setPayPalProvider("Adyen");
        long rider = SignedUpRider.logIn("adyen@example.com");
        EditPaymentMethodsActivity screen = open();
        BackendRule.waitFor("the PayPal button", () -> screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL") != null);
        screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL").performClick();

        // the redirect screen opens the provider's page in the browser; the page sends the browser back to the app
        Intent redirect = Screens.nextIntent(screen, AdyenRedirectActivity.class);
        // The redirect screen is built by hand from the intent the payment screen started, and the
        // browser intent it starts next is taken from it.
        ActivityController<AdyenRedirectActivity> adyen = Robolectric.buildActivity(AdyenRedirectActivity.class, redirect).setup();
        Intent browser = shadowOf(adyen.get()).getNextStartedActivity();
        adyen.pause();
        // Fetched without following redirects, so the 302 and its Location header, the app's
        // return URL, can be read directly.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, page.getResponseCode());
        // The return URL reaches the redirect screen as a new intent, from which it sets its
        // result.
        adyen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        // That result is handed back to the waiting payment screen for the same request intent.
        shadowOf(screen).receiveResult(redirect, shadowOf(adyen.get()).getResultCode(), shadowOf(adyen.get()).getResultIntent());

        BackendRule.waitFor("the screen to close", screen::isFinishing);
        JsonNode saved = backend.get().getRiderAccount(rider).at("/payment_methods_details/0");
        assertEquals("PayPal", saved.at("/payment_method_name").asText());
        // Besides the name, the saved method must record Adyen as its provider.
        assertEquals("Adyen", saved.at("/payment_provider").asText());
    }

    @Test
    public void theProvidersPageIsNotOpenedAgainWhenTheScreenIsRecreated() {
        backend.get().setPayPalProvider("Adyen");
        SignedUpRider.logIn("adyenturn@example.com");
        ActivityController<EditPaymentMethodsActivity> controller = openScreen();
        EditPaymentMethodsActivity screen = controller.get();
        BackendRule.waitFor("the PayPal button", () -> screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL") != null);
        screen.findViewById(R.id.llPaymentMethods).findViewWithTag("PAYPAL").performClick();
        // Takes the first redirect intent out of the queue, so the check below sees only starts
        // made after recreation.
        Screens.nextIntent(screen, AdyenRedirectActivity.class);

        // the phone is turned while the provider's page is open
        controller.recreate();
        // Null means the recreated screen started nothing, so the provider's page is not opened
        // twice.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** Picks the card option and types the number, the expiry and a CVV. */
    private static CreditCardView enterCard(EditPaymentMethodsActivity screen, String number, String expiry) {
        AvailablePaymentMethodsView methods = screen.findViewById(R.id.llPaymentMethods);
        CreditCardView card = methods.getCreditCardView();
        ((View) card.getParent()).performClick();
        // Tapping the option's row opens the form; one idle second lets that finish before the
        // fields are typed into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) card.findViewById(R.id.custom_card_number_tv)).setText(number);
        ((EditText) card.findViewById(R.id.custom_exp_date_tv)).setText(expiry);
        ((EditText) card.findViewById(R.id.custom_security_tv)).setText("123");
        return card;
    }

    /** Opens the screen as the drawer's Billing item does and waits for the payment options. */
    private static EditPaymentMethodsActivity open() {
        // Callers that do not need the controller for pause, resume or recreate get the activity
        // only.
        return openScreen().get();
    }

    private static ActivityController<EditPaymentMethodsActivity> openScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPaymentMethodsActivity.class);
        // Marks Billing as the screen this one was opened from, as the drawer does.
        intent.putExtra(EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN, ScreenName.Billing);
        ActivityController<EditPaymentMethodsActivity> controller = Robolectric.buildActivity(EditPaymentMethodsActivity.class, intent).setup();
        AvailablePaymentMethodsView methods = controller.get().findViewById(R.id.llPaymentMethods);
        // The voucher view appears once the options have loaded; until then there is nothing for
        // the helpers to tap.
        BackendRule.waitFor("the payment options", () -> methods.getVoucherView() != null);
        return controller;
    }

    /** Opens the screen, picks the voucher, types the code, presses Save. */
    private static EditPaymentMethodsActivity enterVoucher(String code) {
        EditPaymentMethodsActivity screen = open();
        View voucher = ((AvailablePaymentMethodsView) screen.findViewById(R.id.llPaymentMethods)).getVoucherView();
        ((View) voucher.getParent()).performClick();
        // Lets the voucher row finish opening before the code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) voucher.findViewById(R.id.etVoucherInput)).setText(code);
        View save = voucher.findViewById(R.id.btnSave);
        // Save must be enabled for any code typed, including the short one, so a refusal can only
        // come after the press.
        assertTrue(save.isEnabled());
        save.performClick();
        return screen;
    }
}

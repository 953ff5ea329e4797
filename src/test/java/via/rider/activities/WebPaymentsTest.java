package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;
import via.rider.testing.WebPages;

/**
 * Where the configuration names a web payment processor: the side menu's Billing item opens
 * the web payment page; the card typed there is handed back through the page's JavaScript interface
 * and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aCardAddedOnTheWebPaymentPageIsSaved() throws Exception {
        backend.get().setWebPaymentProcessor(true);
        long rider = SignedUpRider.logIn("webpay@example.com");
        WebPaymentsActivity screen = Drawer.open(Drawer.click(MenuItemType.BILLING));
        WebView page = screen.getWebView();

        // the page's script, which Robolectric's WebView does not run, calls the app's interface
        String answer = WebPages.answer(shadowOf(page).getLastLoadedUrl(), "number", "5555 5555 5555 4444", "expiry", "12/30", "cvv", "123");
        // Captures the three arguments of the onComplete call: a quoted string, a number, a quoted
        // string. For instance onComplete("a1", 2, "b3") gives "a1", 2 and "b3"; a quoted argument
        // cannot contain a quote.
        Matcher complete = Pattern.compile("PaymentWebViewJS\\.onComplete\\(\"([^\"]*)\", (\\d+), \"([^\"]*)\"\\)").matcher(answer);
        // The whole page answer is the failure message, so a mismatch shows what came back.
        assertTrue(answer, complete.find());
        ((WebPaymentsActivity.PaymentWebViewJS) shadowOf(page).getJavascriptInterface("PaymentWebViewJS"))
                .onComplete(complete.group(1), Integer.parseInt(complete.group(2)), complete.group(3));

        // Exactly one saved card is expected; a second one would mean the card was saved twice.
        BackendRule.waitFor("the card to be saved", () -> backend.get().getRiderAccount(rider).get("payment_methods_details").size() == 1);
        // The name is the brand, four bullets and the last four digits of the card typed above.
        assertEquals("MasterCard \u2022\u2022\u2022\u2022 4444",
                backend.get().getRiderAccount(rider).at("/payment_methods_details/0/payment_method_name").asText());
        // The payment screen closes by itself once the card is saved.
        BackendRule.waitFor("the page to close", screen::isFinishing);
    }
}

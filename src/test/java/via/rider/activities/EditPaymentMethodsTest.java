package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.access.ScreenName;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * Job 29: the drawer's Billing item (no saved method yet) opens this screen; a voucher typed in is
 * saved as the rider's payment method. (A card typed in goes to Braintree's tokenizer, a service
 * that cannot be reached here.)
 */
@RunWith(RobolectricTestRunner.class)
public class EditPaymentMethodsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aVoucherEnteredIsSavedAsTheDefaultMethod() {
        long rider = SignedUpRider.logIn("voucher@example.com");
        EditPaymentMethodsActivity screen = enterVoucher("abcd1234");

        BackendRule.waitFor("the screen to close", screen::isFinishing);
        JsonNode saved = backend.get().getRiderAccount(rider).at("/payment_methods_details/0");
        assertEquals("Voucher ABCD1234", saved.at("/payment_method_name").asText());
        assertTrue(saved.at("/is_default").asBoolean());
    }

    @Test
    public void anInvalidVoucherIsRefusedAndTheRiderMayTryAgain() {
        long rider = SignedUpRider.logIn("badvoucher@example.com");
        EditPaymentMethodsActivity screen = enterVoucher("ab");

        AppDialogs.confirm("The voucher code is not valid");
        assertFalse(screen.isFinishing());
        AvailablePaymentMethodsView methods = screen.findViewById(R.id.llPaymentMethods);
        assertTrue(methods.getVoucherView().findViewById(R.id.btnSave).isClickable());
        assertEquals(0, backend.get().getRiderAccount(rider).get("payment_methods_details").size());
    }

    /** Opens the screen as the drawer's Billing item does, picks the voucher, types the code, presses Save. */
    private static EditPaymentMethodsActivity enterVoucher(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPaymentMethodsActivity.class);
        intent.putExtra(EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN, ScreenName.Billing);
        EditPaymentMethodsActivity screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, intent).setup().get();
        AvailablePaymentMethodsView methods = screen.findViewById(R.id.llPaymentMethods);
        BackendRule.waitFor("the payment options", () -> methods.getVoucherView() != null);

        View voucher = methods.getVoucherView();
        ((View) voucher.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) voucher.findViewById(R.id.etVoucherInput)).setText(code);
        View save = voucher.findViewById(R.id.btnSave);
        assertTrue(save.isEnabled());
        save.performClick();
        return screen;
    }
}

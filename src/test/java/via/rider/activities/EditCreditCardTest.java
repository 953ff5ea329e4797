/*
 * Opens the Billing screen for a rider with two cards, makes the second the default, then removes
 * the first card and checks in the backend that only the 1111 card is left.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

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

/** The drawer's Billing screen makes a saved card the default and removes another. */
@RunWith(RobolectricTestRunner.class)
public class EditCreditCardTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aCardIsMadeTheDefaultAndAnotherRemoved() {
        long rider = SignedUpRider.logIn("cards@example.com", "4242", "1111");
        EditCreditCardActivity screen = Robolectric.buildActivity(EditCreditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditCreditCardActivity.class)).setup().get();
        RecyclerView cards = screen.findViewById(R.id.rvCards);
        // The screen is ready once its list has three rows.
        BackendRule.waitFor("the saved cards", () -> cards.getChildCount() == 3);

        cards.getChildAt(1).performClick();
        AppDialogs.confirm("Make this your default card?");
        // Polls the backend until payment method 1 is the 1111 card and is marked default.
        BackendRule.waitFor("the new default", () -> "1111".equals(methods(rider).at("/1/credit_card_details/last_four_digits").asText())
                && methods(rider).at("/1/is_default").asBoolean());

        // This dialog follows the default change and must be closed before the remove icon is
        // tapped.
        AppDialogs.confirm("Your profile was updated");
        // Row 0 is now the 4242 card; its remove icon starts the removal.
        cards.getChildAt(0).findViewById(R.id.ivPaymentMethodRemove).performClick();
        AppDialogs.confirm("Remove the card ending in 4242?");
        BackendRule.waitFor("the card to be removed", () -> methods(rider).size() == 1);
        // After the removal the only method left, at index 0, must be the 1111 card.
        assertEquals("1111", methods(rider).at("/0/credit_card_details/last_four_digits").asText());
    }

    /**
     * Fetches the account afresh on each call, so the polling waits above see the backend's latest
     * state.
     */
    private JsonNode methods(long rider) {
        return backend.get().getRiderAccount(rider).get("payment_methods_details");
    }
}

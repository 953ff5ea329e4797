/*
 * Drives the payment method screen of the personal profile through making the second saved card
 * the default. Auto-renew is switched on first through the app's own request, and the profile that
 * call leaves behind is handed to the screen as an extra. The test then answers the three dialogs
 * in order and finally checks the backend: the profile's default card, the auto-renew endpoint,
 * and auto-renew turned off.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.access.ScreenName;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.request.UpdateAutoRenewRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.ProfilePaymentUtils.ProfileFlowType;

/**
 * A profile's payment method screen (as the Billing item opens it for the personal profile)
 * makes a saved card the profile's default; the rider renews the ride pass automatically, so the
 * rider is asked whether the new card renews it, and answering No turns auto-renew off.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePaymentMethodTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aCardIsMadeTheProfileDefaultAndAutoRenewIsAskedAbout() throws Exception {
        // The rider gets two saved cards, ending in 4242 and 1111.
        long rider = SignedUpRider.logIn("profilecard@example.com", "4242", "1111");
        // Has to run before the screen starts: the renew question appears only for a rider whose
        // auto-renew is on.
        Persona personal = autoRenewOn(rider);
        // The extra keys are spelled out as strings and must match the names the activity reads;
        // the flow type is passed by its ordinal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePaymentMethodActivity.class)
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", ProfileFlowType.EDIT_PERSONAL_PAYMENT_METHODS.ordinal())
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", personal)
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", ScreenName.Billing);
        // setup() takes the activity through create, start and resume, so it starts loading cards
        // at once.
        ChangePaymentMethodActivity screen = Robolectric.buildActivity(ChangePaymentMethodActivity.class, intent).setup().get();
        RecyclerView cards = screen.findViewById(R.id.rvCards);
        BackendRule.waitFor("the saved cards", () -> cards.getChildCount() >= 2);

        // Row 1 is the second saved card, the one whose id is read from payment method 1 below.
        cards.getChildAt(1).performClick();
        AppDialogs.confirm("Make this your default card?");
        AppDialogs.confirm("Your profile was updated");
        // The expected text is built from the same resource and pass name the app uses, so it
        // follows any wording change.
        AlertDialog renew = AppDialogs.await(screen.getString(R.string.edit_card_enable_autorenew_viapass_for_new_default,
                ViaRiderApplication.getInstance().getDataComponent().getPassName()));
        // The negative button is No, which must leave auto-renew off.
        renew.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The screen finishes only after the whole flow, so the backend checks come after it.
        BackendRule.waitFor("the screen to close", screen::isFinishing);
        long card1111 = backend.get().getRiderAccount(rider).at("/payment_methods_details/1/id").asLong();
        // Profile 0, the personal one, must now point at the 1111 card.
        assertEquals(card1111, backend.get().getPersonas(rider).at("/personas/0/default_payment_method_id").asLong());
        assertTrue(backend.get().getRequestedPaths().contains("/account/rider/subscription/auto_renew"));
        // The value was true after autoRenewOn, so false here comes from answering No.
        assertFalse(backend.get().getRiderAccount(rider).at("/auto_renew_subscription").asBoolean());
    }

    /** Turns the rider's auto-renew on with the app's auto-renew request (as the pass screen sends it) and returns the active profile. */
    private Persona autoRenewOn(long rider) throws Exception {
        // Both the success and the error callback store into this, so the wait ends on either
        // outcome.
        AtomicReference<Object> done = new AtomicReference<>();
        new UpdateAutoRenewRequest(new CredentialsRepository(RuntimeEnvironment.getApplication()).<Credentials>getCredentials().get(), true, null,
                new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest(), done::set, done::set).send();
        BackendRule.waitFor("the profile update", () -> done.get() != null);
        // Reads profile 0 from the backend after the update and maps it with Jackson into the
        // Persona the screen is given.
        return new ObjectMapper().treeToValue(backend.get().getPersonas(rider).at("/personas/0"), Persona.class);
    }
}

/*
 * Creates an account through the app's sign-up request and leaves the app logged in with its
 * credentials, with as many cards as last-four strings are given. Unlike Riders it sends no phone
 * and no phone verification. Each request goes through await, which passes one AtomicReference as
 * both the success and the error callback and waits until it is filled, so the caller checks the
 * answer's type to tell success from failure. The first card goes with the sign-up request and the
 * others are added one at a time with the new credentials.
 */
package via.rider.testing;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.card.CreditCardDetails;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DeviceInfoProvider;

/** A rider made through the app's own sign-up request, logged in as sign-up leaves it. */
public final class SignedUpRider {

    private SignedUpRider() {
    }

    /**
     * Creates the account on the backend stand-in and stores its credentials; the first card
     * (its visible details: last four digits) is saved at sign-up, the others with the app's
     * add-card request. Returns the rider id.
     */
    public static long logIn(String email, String... cardsLastFour) {
        Context app = RuntimeEnvironment.getApplication();
        SignUpRequest signUp = new SignUpRequest(new PersonName("Pat", "Rider", null),
                new ContactDetails(email, null, null, false, null), "secret1", null, null, null,
                cardsLastFour.length == 0 ? null : card(cardsLastFour[0]), null);
        Object created = await(result -> new CreateAccountRequest(signUp, new DeviceInfoProvider(app).buildRequest(),
                null, (LatLng2) null, result::set, result::set).send());
        // An error object fails this assertion with its string form as the message.
        assertTrue(String.valueOf(created), created instanceof AccountInfoResponse);
        Credentials me = ((AccountInfoResponse) created).getWhoAmI();
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // Starts at 1 because index 0 went with sign-up; for example logIn(email, "1111", "2222")
        // adds only the "2222" card here.
        for (int i = 1; i < cardsLastFour.length; i++) {
            PaymentMethodInit card = card(cardsLastFour[i]);
            Object added = await(result -> new AddCreditCardRequest(me, null, new DeviceInfoProvider(app).buildRequest(),
                    card, null, result::set, result::set).send());
            assertTrue(String.valueOf(added), added instanceof via.rider.frontend.response.AddCreditCardResponse);
        }
        return me.getId();
    }

    /** {@link #logIn} with no card; returns the stored credentials. */
    public static Credentials create(String email) {
        logIn(email);
        // Reads back what logIn just saved, so the result is the stored credentials rather than
        // the sign-up response.
        return new CredentialsRepository(RuntimeEnvironment.getApplication()).<Credentials>getCredentials().get();
    }

    private static PaymentMethodInit card(String lastFour) {
        return new PaymentMethodInit(PaymentMethodType.CREDIT_CARD, null,
                new CreditCardDetails(null, new ViewableCardDetails("Pat Rider", null, lastFour, false, false, false)),
                false, null, null, null, null, false);
    }

    private static Object await(java.util.function.Consumer<AtomicReference<Object>> send) {
        AtomicReference<Object> result = new AtomicReference<>();
        send.accept(result);
        // A callback that passes null leaves the reference empty, so the wait goes on.
        BackendRule.waitFor("the backend answer", () -> result.get() != null);
        return result.get();
    }
}

/*
 * Builds a rider for tests by sending the app's own requests in order: ask for an SMS code for a
 * phone derived from the email, verify the phone with the code read back from the backend, then
 * create the account with a card given only by its last four digits. Each asynchronous request
 * hands its answer to an AtomicReference that BackendRule.waitFor polls, so the steps run one
 * after another, and any error callback fails the test. logIn adds saving the returned id and
 * token where the app keeps its credentials.
 */
package via.rider.testing;

import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import backend.RiderBackend;

import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.card.CreditCardDetails;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.RequestVerificationCodeRequest;
import via.rider.frontend.request.VerifyPhoneCodeRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DeviceInfoProvider;

/** Riders made through the app's own sign-up request, for tests that start logged in. */
public final class Riders {

    private Riders() {
    }

    /**
     * Creates a rider with a card and a US phone number, verified by the SMS code the stand-in issues, with
     * the app's own requests, and returns who it is.
     */
    public static Credentials2 create(RiderBackend backend, String email, String password) {
        ClientDetails headers = new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest();
        // Derived from the email, so one email always gets the same number; the suffix is 1000
        // plus the remainder modulo 9000, for example a remainder of 234 gives 1234.
        String phone = "+1212555" + (1000 + Math.abs(email.hashCode()) % 9000);
        AtomicReference<Object> step = new AtomicReference<>();
        new RequestVerificationCodeRequest(null, phone, "+1", CommunicationMethod.SMS, null, headers,
                step::set, error -> fail(error.getMessage())).send();
        BackendRule.waitFor("a code to be sent", () -> step.get() != null);
        // Cleared so that the next wait does not pass on the answer to the code request.
        step.set(null);
        // The code is looked up under the same phone string it was requested for.
        new VerifyPhoneCodeRequest(null, phone, "+1", backend.getIssuedVerificationCode(phone), null, headers,
                step::set, error -> fail(error.getMessage())).send();
        BackendRule.waitFor("the phone to be verified", () -> step.get() != null);

        AtomicReference<AccountInfoResponse> created = new AtomicReference<>();
        new CreateAccountRequest(
                new SignUpRequest(new PersonName("Noa", "Cohen", null),
                        new ContactDetails(email, phone, new PhoneDetails("US", phone, "+1"), null, null),
                        password, null, null, null,
                        // A card with its visible details only (the last four digits).
                        new PaymentMethodInit(PaymentMethodType.CREDIT_CARD, null, new CreditCardDetails(null,
                                new ViewableCardDetails("Noa Cohen", null, "1111", false, false, true)),
                                true, null, null, null, null, false), null),
                headers, null, (LatLng2) null,
                created::set, error -> fail("sign-up request failed: " + error.getMessage())).send();
        BackendRule.waitFor("the account to be created", () -> created.get() != null);
        // The who-am-I credentials carry the new rider's id and auth token; create returns them
        // without storing anything locally.
        return created.get().getWhoAmI();
    }

    /** Creates a rider and stores the credentials, as the app does after signing up. */
    public static Credentials2 logIn(RiderBackend backend, String email, String password) {
        Credentials2 who = create(backend, email, password);
        // Stores the id and token in the app's credentials repository, which create alone never
        // does.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(who.getId(), who.getAuthToken());
        return who;
    }
}

package via.rider.testing;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DeviceInfoProvider;

/** Signs a rider up through the app's own create-account request and stores the credentials. */
public final class SignedUpRider {

    private SignedUpRider() {
    }

    public static Credentials create(String email) {
        AtomicReference<Object> result = new AtomicReference<>();
        new CreateAccountRequest(
                new SignUpRequest(new PersonName("Ada", "Rider", null),
                        new ContactDetails(email, null, null, false, null), "secret1", null, null, null, null, null),
                new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest(), null, (LatLng) null,
                response -> result.set(response.getWhoAmI()), result::set).send();
        BackendRule.waitFor("the account to be created", () -> result.get() != null);
        if (!(result.get() instanceof Credentials)) {
            throw new AssertionError("sign-up failed: " + result.get());
        }
        Credentials credentials = (Credentials) result.get();
        new CredentialsRepository(RuntimeEnvironment.getApplication())
                .saveCredentials(credentials.getId(), credentials.getAuthToken());
        return credentials;
    }
}

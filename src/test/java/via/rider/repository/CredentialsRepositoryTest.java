/*
 * Tests CredentialsRepository across separate instances on the same application, from empty, to
 * saved, to dropped. Each step uses a new instance, so values must come from storage and not from
 * instance fields.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.entity.auth.Credentials;

/** Log in stores the rider's credentials; the start reads them; log out drops them. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsRepositoryTest {

    @Test
    public void savedCredentialsAreReadBackByANewInstanceUntilDropped() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application starts with no stored credentials.
        assertFalse(new CredentialsRepository(app).getCredentials().isPresent());

        new CredentialsRepository(app).saveCredentials(42L, "token-42");

        CredentialsRepository reader = new CredentialsRepository(app);
        // The type witness picks Credentials as the Optional's element type.
        Credentials credentials = reader.<Credentials>getCredentials().get();
        assertEquals(Long.valueOf(42L), credentials.getId());
        assertEquals("token-42", credentials.getAuthToken());
        // isNewUser is false while credentials are stored and true again after drop.
        assertFalse(reader.isNewUser());

        reader.drop();
        assertFalse(new CredentialsRepository(app).getCredentials().isPresent());
        assertTrue(new CredentialsRepository(app).isNewUser());
    }
}

package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dc.micro_transit.R;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.BackendRule;

/** Job 1: the LAUNCHER activity shows the welcome pages, or opens the map for a stored rider. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void withoutCredentialsTheWelcomePagesOfferLogInAndSignUp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        BackendRule.waitFor("welcome pages", () -> {
            View login = home.findViewById(R.id.btnLogin);
            return login != null && login.isShown();
        });
        assertNotNull(home.findViewById(R.id.btnSignUp));
    }

    @Test
    public void withStoredCredentialsTheMapOpens() {
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token-7");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

        BackendRule.waitFor("the map to be started",
                () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // The map itself starts for the stored rider.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        assertNotNull(map.findViewById(android.R.id.content));
    }
}

package via.rider.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import via.rider.activities.MapActivity;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/**
 * The side menu's "Send feedback" asks for storage (for the logs) and, granted or not,
 * opens an e-mail to the city's contact address naming the app version and the rider. The logs
 * zip is attached only when the logging backend has written log files, which this build lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** Clicks "Send feedback", answers the storage request as Android would, returns the mail. */
    private static Intent feedbackMailAfterAnswering(int answer) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        MapActivity map = Drawer.press(MenuItemType.FEEDBACK);
        // The storage request can come after the press returns, so poll for it before reading it.
        BackendRule.waitFor("the storage request", () -> shadowOf(map).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        // Taking the permission-request intent off the queue leaves the chooser as the next
        // started activity read below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(map).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A phone refuses a permission its app does not declare.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The result array alone does not change what a permission check reports, so a grant is
        // also recorded on the application.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});

        // Peek does not consume the intent, so the chooser is still there for the get that
        // follows.
        BackendRule.waitFor("the mail", () -> shadowOf(map).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"rides@sample-city.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }

    @Test
    public void grantedStorageTheFeedbackMailGoesToTheCityWithVersionAndRider() throws Exception {
        Credentials rider = SignedUpRider.create("feedback@example.com");

        String text = feedbackMailAfterAnswering(PackageManager.PERMISSION_GRANTED).getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows the whole body if the check fails.
        assertTrue(text, text.contains("App version: 1.0 (1)"));
        // The rider appears in the body only by the Base64 form of the id.
        assertTrue(text.contains(StringUtils.base64Encode(rider.getId())));
    }

    @Test
    public void deniedStorageTheFeedbackMailStillOpens() throws Exception {
        SignedUpRider.create("feedback@example.com");

        Intent mail = feedbackMailAfterAnswering(PackageManager.PERMISSION_DENIED);
        // With storage denied, no log zip is attached.
        assertTrue(mail.getStringExtra(Intent.EXTRA_STREAM) == null);
    }
}

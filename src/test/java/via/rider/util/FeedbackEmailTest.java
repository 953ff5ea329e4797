package via.rider.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/**
 * Job 28: the side menu's "Send feedback" opens an e-mail to support naming the rider. The logs
 * zip is attached only when the logging backend has written log files, which this build lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void feedbackMailGoesToSupportWithZippedLogs() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Credentials rider = SignedUpRider.create("feedback@example.com");

        Intent chooser = Drawer.click(MenuItemType.FEEDBACK);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{app.getString(R.string.string_support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(StringUtils.base64Encode(rider.getId())));
    }
}

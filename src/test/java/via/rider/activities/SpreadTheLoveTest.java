/*
 * Checks the invite screen reached from the side menu. The drawer click must target
 * SpreadTheLoveActivity, and the opened screen's message must contain the rider's referral code.
 * Tapping the e-mail option must then start an ACTION_SENDTO intent with a mailto: URI whose text
 * carries the same code.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/** The side menu's invite screen shows the rider's referral message and shares it by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SpreadTheLoveTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void inviteByEmailCarriesTheRidersReferralCode() throws Exception {
        Credentials rider = SignedUpRider.create("share@example.com");

        Intent intent = Drawer.click(MenuItemType.SHARE);
        assertEquals(SpreadTheLoveActivity.class.getName(), intent.getComponent().getClassName());
        SpreadTheLoveActivity share = Drawer.open(intent);
        // The share options appear only after the screen has loaded, so the test polls for them
        // instead of reading the views at once.
        BackendRule.waitFor("the share options", () -> share.findViewById(R.id.share_via_email) != null);
        // The test expects the code to be RIDE followed by the rider's id, so a rider with id 17
        // gives RIDE17.
        String code = "RIDE" + rider.getId();
        assertTrue(((TextView) share.findViewById(R.id.tvShareMessage)).getText().toString().contains(code));

        share.findViewById(R.id.share_via_email).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}

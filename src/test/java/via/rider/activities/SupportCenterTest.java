/*
 * Drives the help centre opened from the side menu. For each support row found by title in the
 * RecyclerView, it clicks the row and checks the intent the screen starts. Two helpers share this
 * flow: row locates a bound child by its title, and opened clicks a view and takes the next
 * started intent from the activity's shadow. Expected URLs are built from the running backend's
 * base URL.
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/**
 * The side menu's help centre lists the server's support actions (help centre, e-mail)
 * and the terms of use and privacy policy links; each shows its title and opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportCenterTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Only children currently attached to the list are scanned, so a row that is not bound returns
     * null. Children without the title view are skipped, and the first matching row wins.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvSupportActionTitle);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the view and returns the screen the help centre starts for it. */
    private static Intent opened(SupportCenterActivity support, View row) {
        row.performClick();
        // Peeking leaves the intent queued, so the following get returns that same intent; the
        // wait covers a screen started after the click returns.
        BackendRule.waitFor("a screen to open", () -> shadowOf(support).peekNextStartedActivity() != null);
        return shadowOf(support).getNextStartedActivity();
    }

    @Test
    public void everyHelpRowShowsItsTitleAndOpensItsPage() throws Exception {
        // Granted before the screen opens, so any request for this permission during the flow is
        // already satisfied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedUpRider.create("help@example.com");

        Intent intent = Drawer.click(MenuItemType.HELP_CENTER);
        assertEquals(SupportCenterActivity.class.getName(), intent.getComponent().getClassName());
        SupportCenterActivity support = Drawer.open(intent);
        RecyclerView list = support.findViewById(R.id.rvSupportItemsList);
        // The rows arrive from the backend, so the test polls until the help centre row is bound.
        BackendRule.waitFor("the support actions", () -> row(list, "Help centre") != null);
        String base = backend.get().getBaseUrl();

        Intent page = opened(support, row(list, "Help centre"));
        assertEquals(SupportCenterWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "legal/faq", page.getStringExtra(GenericWebViewActivity.EXTRA_URL));
        SupportCenterWebViewActivity web = Drawer.open(page);
        assertEquals(base + "legal/faq", shadowOf(web.getWebView()).getLastLoadedUrl());

        // The e-mail row starts an intent that carries the mail intent inside EXTRA_INTENT, so the
        // recipient is read from the inner intent.
        Intent mail = opened(support, row(list, "E-mail us")).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The links below the list: terms of use and privacy policy.
        String[][] links = {{"Terms of Use", "legal/terms"}, {"Privacy Policy", "legal/privacy"}};
        // ids and links are paired by index, so both arrays must keep the same length and order:
        // index 0 is the terms of use and index 1 the privacy policy.
        int[] ids = {R.id.tvTermsOfUSe, R.id.tvPrivacyPolicy};
        for (int i = 0; i < ids.length; i++) {
            TextView link = support.findViewById(ids[i]);
            assertEquals(links[i][0], link.getText().toString());
            // These links open LegalAgreementsWebViewActivity, not the
            // SupportCenterWebViewActivity that the help row opens.
            page = opened(support, link);
            assertEquals(LegalAgreementsWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(base + links[i][1], page.getStringExtra(GenericWebViewActivity.EXTRA_URL));
        }
    }
}

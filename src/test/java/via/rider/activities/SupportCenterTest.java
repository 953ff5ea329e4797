package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;

/** Job 37: the side menu's help centre lists the server's support actions and opens the FAQ pages. */
@RunWith(RobolectricTestRunner.class)
public class SupportCenterTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvSupportActionTitle);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void helpCentreActionOpensTheFaqPage() throws Exception {
        SignedUpRider.create("help@example.com");

        Intent intent = Drawer.click(MenuItemType.HELP_CENTER);
        assertEquals(SupportCenterActivity.class.getName(), intent.getComponent().getClassName());
        SupportCenterActivity support = Drawer.open(intent);
        RecyclerView list = support.findViewById(R.id.rvSupportItemsList);
        BackendRule.waitFor("the support actions", () -> row(list, "Help centre") != null);
        assertNotNull(row(list, "E-mail us"));

        row(list, "Help centre").performClick();
        Intent page = shadowOf(support).getNextStartedActivity();
        assertEquals(SupportCenterWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.get().getBaseUrl() + "legal/faq", page.getStringExtra(GenericWebViewActivity.EXTRA_URL));
        SupportCenterWebViewActivity web = Drawer.open(page);
        assertEquals(backend.get().getBaseUrl() + "legal/faq", shadowOf(web.getWebView()).getLastLoadedUrl());
    }
}

package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.model.MenuItemType;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.SignedUpRider;
import via.rider.util.InboxCounter;

/**
 * Job 38: the side menu's inbox opens the notification list and clears the unread badge count.
 * Messages come from Leanplum's servers, which are out of reach here, so the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void openingTheInboxClearsTheUnreadCount() throws Exception {
        SignedUpRider.create("inbox@example.com");
        InboxCounter.setUnreadCount(3);

        Intent intent = Drawer.click(MenuItemType.INBOX);
        assertEquals(InboxActivity.class.getName(), intent.getComponent().getClassName());
        InboxActivity inbox = Drawer.open(intent);
        assertEquals(0, InboxCounter.getUnreadCount());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.inboxRecyclerView).getVisibility());
    }
}

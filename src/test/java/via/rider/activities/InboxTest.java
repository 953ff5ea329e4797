package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import via.rider.testing.Screens;
import via.rider.testing.SignedUpRider;

/**
 * The side menu's inbox lists the rider's messages from Leanplum's server (its stand-in);
 * opening one marks it read there, and the side menu's unread count follows.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void inboxListsTheMessagesAndOpeningOneMarksItRead() throws Exception {
        // The rider's id, as a string, is the key the inbox messages are stored and counted under.
        String user = String.valueOf(SignedUpRider.create("inbox@example.com").getId());
        backend.get().leanplum.addInboxMessage(user, "Rides for less", "20% off this week");
        backend.get().leanplum.addInboxMessage(user, "A new stop", "Now at the station");

        Intent intent = Drawer.click(MenuItemType.INBOX);
        assertEquals(InboxActivity.class.getName(), intent.getComponent().getClassName());
        InboxActivity inbox = Drawer.open(intent);
        RecyclerView list = inbox.findViewById(R.id.inboxRecyclerView);
        BackendRule.waitFor("the two messages", () -> list.getAdapter().getItemCount() == 2);
        // Two messages were added and none opened, so the menu title must count both.
        BackendRule.waitFor("the unread count in the side menu", () -> "Inbox (2)".equals(Drawer.title(MenuItemType.INBOX)));

        Screens.row(list, 0).performClick();
        // The menu drops to one as soon as the row opens, before the server has heard of the read.
        BackendRule.waitFor("the side menu to count one", () -> "Inbox (1)".equals(Drawer.title(MenuItemType.INBOX)));
        // The opened message stays in row 0, so opening it neither removes nor reorders it.
        assertEquals("Rides for less", ((TextView) Screens.row(list, 0).findViewById(R.id.tvInboxTitle)).getText().toString());

        // Opening the inbox again brings its content up to date, which sends the read on.
        Drawer.open(intent);
        // The server counts one unread, not zero, because only the opened message was marked.
        BackendRule.waitFor("the read to reach the server", () -> backend.get().leanplum.getUnreadCount(user) == 1);
    }
}

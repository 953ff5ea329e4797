/*
 * Lists the Leanplum inbox messages for the rider. On creation the activity registers with the
 * service component, resets the unread counter and the app-icon badge to zero, posts an
 * InboxCountChangeEvent, and asks Leanplum for a content update. It then wires the RecyclerView to
 * InboxAdapter and logs an impression. refreshInbox reloads messages from Leanplum and switches
 * between the list and the empty view. It runs after creation, after a message is read or removed
 * through the adapter's callbacks, and on count-change events while the activity is started.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.adapter.InboxAdapter;
import via.rider.bus.AppConfig;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DialogUtils;
import via.rider.util.InboxCounter;

public class InboxActivity extends BaseToolbarActivity implements InboxAdapter.InboxListener {
    private static final ViaLogger logger = ViaLogger.getLogger(InboxActivity.class);

    /**
     * Handed to the adapter at construction. refreshInbox later replaces this reference with
     * Leanplum's list and passes it on through setMessages.
     */
    private ArrayList<LeanplumInboxMessage> messages = new ArrayList<>();
    private InboxAdapter adapter;
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private RecyclerView inboxList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy so that count-change events reach
        // onInboxCountChange only while the activity lives.
        ViaRiderApplication.getInstance().getServiceComponent().register(this);

        //Hide for starters
        logger.debug("INBOX_CHECK_BADGE, Hide for starters, InboxActivity");
        // The local counter and the launcher badge both go to zero, and the posted event tells
        // subscribers the count changed.
        InboxCounter.reset();
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        ViaRiderApplication.getInstance().getServiceComponent().post(new InboxCountChangeEvent());

        logger.debug("INBOX_CHECK, start InboxActivity");
        //Update Leanplum Inbox from server
        Leanplum.forceContentUpdate();

        emptyView = (RelativeLayout) findViewById(R.id.rlEmptyInbox);
        emptyImage = (ImageView) findViewById(R.id.ivEmpty);

        emptyImage.setImageResource(AppConfig.NotificationConfig.getNotificationBgIconResId());

        inboxList = (RecyclerView) findViewById(R.id.inboxRecyclerView);

        inboxList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new InboxAdapter(InboxActivity.this, messages, this);
        inboxList.setAdapter(adapter);

        refreshInbox();

        // Read after refreshInbox; it is final so the anonymous map initializer below can use it.
        final int unreadCount = InboxCounter.getUnreadCount();

        // The double-brace HashMap carries the unread count and Leanplum's total inbox count as
        // strings.
        EventsLogger.logCustomProperty("notification_center_impression", MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("unread_notifications_ctr", String.valueOf(unreadCount));
                    put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
                }});
        logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_IMPRESSION = " + unreadCount);
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getServiceComponent().unregister(this);
        super.onDestroy();
    }

    /**
     * Manual refresh of inbox messages
     */
    private void refreshInbox() {
        //Refresh all messages
        messages.clear();
        final List<LeanplumInboxMessage> msgs = Leanplum.getInbox().allMessages();
        // When Leanplum returns null, setMessages is skipped, and the empty-or-list choice below
        // uses the adapter's current item count.
        if (msgs != null) {
            messages = (ArrayList) msgs;
            adapter.setMessages(messages);
        }

        //Show List or Empty Inbox message
        if (adapter.getItemCount() == 0) {
            // Zero items shows the empty view and hides the list; any other count does the
            // reverse.
            emptyView.setVisibility(View.VISIBLE);
            inboxList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            inboxList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting an item needs no handling here; reading goes through markRead.
     */
    @Override
    public void onItemSelected(LeanplumInboxMessage message) {
    }

    /**
     * The message is marked read before the refresh, so the reloaded list reflects its new state.
     * The tap event sends only the message title, and the unread count is only written to the
     * debug log.
     */
    @Override
    public void markRead(final LeanplumInboxMessage message) {
        //Mark as Read
        message.read();

        //Update Inbox messages
        refreshInbox();

        //Log
        final int unreadCount = InboxCounter.getUnreadCount();
        logger.debug("INBOX_CHECK, onItemRead = " + unreadCount);
        EventsLogger.logCustomProperty("notification_center_msg_tap", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("message_title", message.getTitle());
                }});
    }

    /**
     * Delivered on the main thread. Events that arrive while the activity is not started are
     * ignored rather than queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(final InboxCountChangeEvent event) {
        logger.debug("INBOX_CHECK, onInboxCountChange Inbox = " + InboxCounter.getUnreadCount());

        if (activityStarted) {
            refreshInbox();
        }
    }

    /**
     * Confirming with yes removes the message and refreshes the list; no only logs the choice.
     */
    @Override
    public void confirmRemove(final LeanplumInboxMessage message) {
        DialogUtils.showAlert(InboxActivity.this, getString(R.string.app_inbox_sure_want_to_delete), getString(via.rider.infra.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.debug("INBOX_CHECK, onItemRemove = YES");
                message.remove();

                //Update Inbox messages
                refreshInbox();
            }
        }, getString(via.rider.infra.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.debug("INBOX_CHECK, onItemRemove = NO");
            }
        }, false);
    }

    /**
     * Repository key for the toolbar title text.
     */
    @Override
    protected String getTitleKey() {
        return "via.rider.repository.INBOX_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.inbox_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }
}

/*
 * Extends the action bar drawer toggle to post MenuOpenedEvent and MenuClosedEvent through the
 * application's service component. It also announces the menu for touch-exploration users, logs an
 * analytics event on each open, and hides the keyboard when the drawer settles. The constructor
 * requires a ViaRiderActivity, because it casts the activity and takes its configuration
 * repository from it.
 */
package via.rider.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.eventbus.event.MenuClosedEvent;
import via.rider.eventbus.event.MenuOpenedEvent;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.InboxCounter;

public class ViaDrawerToggle extends ActionBarDrawerToggle {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaDrawerToggle.class);

    private ViaRiderActivity activity;

    private RiderConfigurationRepository configRepository;

    private AccessibilityManager accessibilityManager;

    private DrawerLayout drawerLayout;

    public ViaDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        // Any other Activity type makes this cast fail.
        this.activity = (ViaRiderActivity) activity;
        this.configRepository = this.activity.getRiderConfigurationRepository();
        this.accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        ViaRiderApplication.getInstance().getServiceComponent().post(new MenuClosedEvent());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        ViaRiderApplication.getInstance().getServiceComponent().post(new MenuOpenedEvent());

        if (activity != null) {
            try {
                // With touch exploration on, the announcement is posted to the main thread with a
                // 500 ms delay.
                if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
                    ActivityUtil.scheduleOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.announceForAccessibility(activity.getString(R.string.talkback_menu_exit));
                        }
                    }, 500);
                }

                // Unread counts are added only when the inbox is enabled: 3 unread gives
                // is_unread_msgs "yes" and num_unread_msgs "3", while 0 gives "no" and "0". The
                // menu state and the comma-joined menu item list are always added. Any exception
                // in this block is caught, so the drawer still opens without the event.
                Map<String, String> attributes = new HashMap<>();

                if (configRepository.isInboxEnabled()) {
                    int unreadCount = InboxCounter.getUnreadCount();
                    attributes.put("is_unread_msgs", unreadCount > 0 ? "yes" : "no");
                    attributes.put("num_unread_msgs", String.valueOf(unreadCount));
                    logger.debug("INBOX_CHECK, MPARTICLE_EVENT_MENU_OPEN = " + unreadCount);
                }

                attributes.put("menu_state", configRepository.getMenuStateForAnalytics());
                attributes.put("menu_items_list", TextUtils.join(",", configRepository.getMenuItemList()));
                EventsLogger.logCustomProperty("Open Menu", MParticle.EventType.Other, attributes);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // The keyboard is hidden whenever the drawer starts settling, whether it is opening or
        // closing.
        if (newState == DrawerLayout.STATE_SETTLING) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    public void updateDrawerIndicator(boolean isEnabled) {
        // Passes a state to onDrawerStateChanged: DRAGGING when disabling and IDLE when enabling.
        // Neither is SETTLING, so this call does not hide the keyboard. syncState then redraws the
        // indicator for the new setting.
        onDrawerStateChanged(!isEnabled ? DrawerLayout.STATE_DRAGGING : DrawerLayout.STATE_IDLE);
        setDrawerIndicatorEnabled(isEnabled);
        syncState();
    }
}

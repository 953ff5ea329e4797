package via.rider.util;

import com.leanplum.Leanplum;

import via.rider.bus.AppConfig;

/**
 * The number of unread inbox messages. While Leanplum is on it is the unread total of Leanplum's
 * inbox, which the application's inbox handler reads each time the inbox changes; otherwise it is
 * the count last set, kept in memory for the whole process.
 */
public class InboxCounter {

    private static int unreadCount = 0;

    public static synchronized int getUnreadCount() {
        // While Leanplum is enabled the stored count is ignored, so setUnreadCount and reset
        // change nothing read here.
        return AppConfig.FrameworksConfig.isLeanplumEnabled() ? Leanplum.getInbox().unreadCount() : unreadCount;
    }

    public static synchronized void setUnreadCount(int count) {
        // A negative count is stored as 0.
        unreadCount = Math.max(0, count);
    }

    public static synchronized void reset() {
        unreadCount = 0;
    }
}

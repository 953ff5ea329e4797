package via.rider.util;

/**
 * The number of unread inbox messages, kept in memory for the whole process.
 */
public class InboxCounter {

    private static int unreadCount = 0;

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    public static synchronized void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    public static synchronized void reset() {
        unreadCount = 0;
    }
}

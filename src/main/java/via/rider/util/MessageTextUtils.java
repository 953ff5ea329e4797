package via.rider.util;

import android.content.Context;
import android.view.View;

/**
 * Alert messages shown in a right-to-left layout get a leading right-to-left mark, so that
 * punctuation at either end of the text is placed correctly.
 */
public class MessageTextUtils {

    private static final char RIGHT_TO_LEFT_MARK = '\u200F';

    public static boolean shouldFormat(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String format(String message) {
        // Null and empty messages come back unchanged. A message that already starts with the mark
        // is not marked twice.
        if (message == null || message.isEmpty() || message.charAt(0) == RIGHT_TO_LEFT_MARK) {
            return message;
        }
        return RIGHT_TO_LEFT_MARK + message;
    }
}

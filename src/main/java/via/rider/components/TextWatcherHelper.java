package via.rider.components;

import android.text.TextWatcher;

/**
 * The default (no-op) bodies of the {@link TextWatcher} methods a {@link SimpleTextWatcher} does
 * not care about.
 */
public final class TextWatcherHelper {

    private TextWatcherHelper() {
    }

    /**
     * These empty bodies are the do-nothing defaults SimpleTextWatcher uses.
     */
    public static void beforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
    }

    public static void onTextChanged(TextWatcher watcher, CharSequence s, int start, int before, int count) {
    }

    public static void afterTextChanged(TextWatcher watcher, android.text.Editable s) {
    }

    /**
     * Forwards to beforeTextChanged, so it does nothing either.
     */
    public static void notifyBeforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
        beforeTextChanged(watcher, s, start, count, after);
    }
}

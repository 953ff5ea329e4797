package via.rider.infra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard of the activity's focused view (context must be an activity).
     */
    public static void hideKeyboard(Context context) {
        // Any other kind of context is ignored.
        if (context instanceof Activity) {
            View focused = ((Activity) context).getCurrentFocus();
            // With nothing focused, the decor view supplies the window token, because hiding needs
            // a token from the activity's window.
            if (focused == null) {
                focused = ((Activity) context).getWindow().getDecorView();
            }
            hideKeyboard(context, focused);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = getInputMethodManager(context);
        // A null view or a missing input service makes this a no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for whatever view has the focus.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void forceShowKeyboard(View view, Context context) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null && view != null) {
            // Focus comes first because showSoftInput acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        // A null context yields null, which callers treat as nothing to do.
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

package via.rider.components;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import via.rider.infra.logging.ViaLogger;

/**
 * The app's alert dialog: a title, a message and up to two buttons. Shown through
 * DialogUtils, which queues it behind any dialog already showing.
 */
public class PermissionDialog extends ViaDialog {

    private static final ViaLogger logger = ViaLogger.getLogger(PermissionDialog.class);

    /**
     * Run once the dialog goes away, so the next queued dialog can be shown.
     */
    private Runnable onClosed;

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        // A null or empty title leaves the current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    /**
     * A dismissible dialog closes on Back and on a touch outside it.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    /**
     * Dismisses the dialog if it is showing; a window that is already gone is only logged.
     */
    public void dismissSafely() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // This exception comes from dismissing a window whose host is already gone; it is
                // logged so closing never crashes.
                logger.error("dismissSafely: window already gone", e);
            }
        }
    }

    public void close() {
        dismissSafely();
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    @Override
    protected void onStop() {
        // The dialog stops first, so the next queued dialog is shown only after this one is down.
        super.onStop();
        // Cleared before running, so the action runs at most once even if onStop is reached again
        // or the action shows this dialog again.
        Runnable action = onClosed;
        onClosed = null;
        if (action != null) {
            action.run();
        }
    }
}

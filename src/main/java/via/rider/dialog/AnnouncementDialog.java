/*
 * Builds a message dialog from either plain texts or an Announcement and routes its two buttons.
 * Each constructor fills only one of the two listener fields; the other stays null. In onCreate
 * every text view and the cancel button are hidden when their text is null or empty, so an absent
 * cancel label removes that button.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;

/**
 * A title and message with a confirm button and an optional (non-null label) cancel button. Built
 * either from plain texts with an AnnouncementDialogListener, or from a server Announcement (its
 * first two button labels) with an AnnouncementCallback that is told when the rider closes it.
 */
public class AnnouncementDialog extends BaseDialog {

    public interface AnnouncementDialogListener {
        void onConfirm();

        void onDismiss();
    }

    public interface AnnouncementCallback {
        void onDismissed();
    }

    private final String title;
    private final String subtitle;
    private final String message;
    private final String noText;
    private final String yesText;
    private AnnouncementDialogListener dialogListener;
    private AnnouncementCallback callback;

    public AnnouncementDialog(@NonNull Activity activity, String title, String message, @Nullable String noText,
                              String yesText, AnnouncementDialogListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.title = title;
        // Plain-text dialogs have no subtitle, so that view is hidden.
        this.subtitle = null;
        this.message = message;
        this.noText = noText;
        this.yesText = yesText;
        this.dialogListener = listener;
    }

    public AnnouncementDialog(@NonNull Activity activity, @NonNull Announcement announcement, AnnouncementCallback callback) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.title = announcement.getTitle();
        this.subtitle = announcement.getSubtitle();
        this.message = announcement.getBody();
        boolean hasButtons = announcement.getButtons() != null && !announcement.getButtons().isEmpty();
        // With buttons [A, B, C] the confirm label is A and the cancel label B, and the third is
        // unused; with one button there is no cancel label; with none the confirm label is the
        // app's OK string.
        this.yesText = hasButtons ? announcement.getButtons().get(0).getLabel() : activity.getString(R.string.ok);
        this.noText = hasButtons && announcement.getButtons().size() > 1 ? announcement.getButtons().get(1).getLabel() : null;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_message);
        setText(findViewById(dc.micro_transit.R.id.tvDialogTitle), title);
        setText(findViewById(dc.micro_transit.R.id.tvDialogSubtitle), subtitle);
        setText(findViewById(dc.micro_transit.R.id.tvDialogBody), message);
        Button yesButton = findViewById(dc.micro_transit.R.id.btnDialogPositive);
        Button noButton = findViewById(dc.micro_transit.R.id.btnDialogNegative);
        yesButton.setText(yesText);
        // With a listener the dialog closes before onConfirm runs. With only an
        // AnnouncementCallback it stays open and the owner closes it; with neither, the click just
        // closes it.
        yesButton.setOnClickListener(v -> {
            if (dialogListener != null) {
                dismiss();
                dialogListener.onConfirm();
            } else if (callback != null) {
                callback.onDismissed();
            } else {
                dismiss();
            }
        });
        setText(noButton, noText);
        // Same routing as the confirm button, except the listener gets onDismiss; the callback
        // gets onDismissed for both buttons, so it cannot tell them apart.
        noButton.setOnClickListener(v -> {
            if (dialogListener != null) {
                dismiss();
                dialogListener.onDismiss();
            } else if (callback != null) {
                callback.onDismissed();
            } else {
                dismiss();
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one hides the view.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Closes the dialog; called by the owner from its callback.
     */
    public void dismissAnnouncement() {
        dismiss();
    }

    /**
     * Closes the dialog; called by the owner from its callback.
     */
    public void closeAnnouncement() {
        dismiss();
    }
}

/*
 * Builds an announcement popup on the shared message layout. onCreate fills in the optional icon,
 * the close icon, which is always shown, the three text rows and a newly built column of buttons
 * from the Announcement's data. Every click path calls dismiss before it reaches a listener. Both
 * listeners may be null, and then a click only closes the dialog. Rows with no text are hidden, so
 * a short announcement shrinks to its title and buttons.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.listeners.AnnouncementListener;

/**
 * A server announcement with one button per announcement button and a close icon. A button closes
 * the dialog and hands its action to the action listener; the close icon closes it and calls the
 * close listener, if any.
 */
public class AnnouncementDialog3 extends BaseDialog {

    private final Announcement announcement;
    /**
     * When this is null, the layout's icon view is left as it is. A value is set as the image and
     * made visible.
     */
    @Nullable
    private final Integer iconRes;
    @Nullable
    private final View.OnClickListener closeListener;
    @Nullable
    private final AnnouncementListener actionListener;

    public AnnouncementDialog3(@NonNull Activity activity, @NonNull Announcement announcement,
                               @Nullable @DrawableRes Integer iconRes,
                               @Nullable View.OnClickListener closeListener,
                               @Nullable AnnouncementListener actionListener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.announcement = announcement;
        this.iconRes = iconRes;
        this.closeListener = closeListener;
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_message);
        ImageView icon = findViewById(dc.micro_transit.R.id.ivDialogIcon);
        if (iconRes != null) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        ImageView close = findViewById(dc.micro_transit.R.id.ivDialogClose);
        close.setVisibility(View.VISIBLE);
        // Dismisses first, then calls the close listener with the close icon view as its argument.
        close.setOnClickListener(v -> {
            dismiss();
            if (closeListener != null) {
                closeListener.onClick(v);
            }
        });
        setText(findViewById(dc.micro_transit.R.id.tvDialogTitle), announcement.getTitle());
        setText(findViewById(dc.micro_transit.R.id.tvDialogSubtitle), announcement.getSubtitle());
        setText(findViewById(dc.micro_transit.R.id.tvDialogBody), announcement.getBody());

        LinearLayout buttons = findViewById(dc.micro_transit.R.id.llDialogButtons);
        // Clears whatever the layout put in the container, so only the announcement's own buttons
        // appear, in list order.
        buttons.removeAllViews();
        // A null button list leaves the container empty, and the close icon is then the only
        // control.
        if (announcement.getButtons() != null) {
            for (AnnouncementButton announcementButton : announcement.getButtons()) {
                Button button = new Button(getContext());
                button.setText(announcementButton.getLabel());
                // Each lambda captures its own AnnouncementButton, so a click reports that
                // button's action and not the action of the last button built.
                button.setOnClickListener(v -> {
                    dismiss();
                    if (actionListener != null) {
                        actionListener.onAnnouncementAction(announcementButton.getAction());
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Sets the text and hides the row when the text is null or empty. For example, a subtitle of
     * "" gives View.GONE, so no blank gap is left.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import dc.micro_transit.R;

import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.util.EmailIntentBuilder;

/**
 * Shows a server announcement: title, subtitle, body and up to two buttons taken from the
 * announcement. The first button is the primary one, the second the secondary one. A button whose
 * action is OPEN_URL opens the URL of its action data. The primary button then tells the callback
 * onConfirm, the secondary one (and any other dismissal by the rider) onDismiss; the action
 * listener, when given instead, gets the pressed button's action.
 */
public class AnnouncementDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * What an announcement is about. The constants name the kinds callers pass; each is an
     * {@link AnnouncementType}.
     */
    public interface AnnouncementListener {
        AnnouncementType PASSENGERS_ESTIMATE = AnnouncementType.PASSENGERS_ESTIMATE;
        AnnouncementType PASSENGERS_UPDATE_POSSIBLE = AnnouncementType.PASSENGERS_UPDATE_POSSIBLE;
        AnnouncementType QR_CODE_PERMISSION = AnnouncementType.QR_CODE_PERMISSION;
    }

    /**
     * Only three constants are mirrored in AnnouncementListener; the rest are reached through the
     * enum itself. Implementing the interface lets any constant be passed where an
     * AnnouncementListener is expected.
     */
    public enum AnnouncementType implements AnnouncementListener {
        PASSENGERS_ESTIMATE,
        PASSENGERS_UPDATE_POSSIBLE,
        PASSENGERS_UPDATE_IMPOSSIBLE,
        QR_CODE_PERMISSION,
        BOARD_RIDE,
        SKIP_BILLING_PROPOSAL
    }

    /**
     * Billing announcements shown outside a booking.
     */
    public enum BillingAction implements AnnouncementListener {
        SKIP_BILLING_PURCHASE
    }

    /**
     * Told how the rider left the announcement. Callers name the two outcomes differently
     * (confirm / accept / failure CTA for the primary button, dismiss / cancel / decline / failure
     * dismiss for the rest); each name falls through to the next, so whichever pair an
     * implementation overrides is called exactly once.
     */
    public interface AnnouncementCallback {
        default void onConfirm() {
            onAccept();
        }

        default void onAccept() {
            onFailureCta();
        }

        default void onFailureCta() {
        }

        default void onDismiss() {
            onCancel();
        }

        default void onCancel() {
            onDecline();
        }

        default void onDecline() {
            onFailureDismiss();
        }

        default void onFailureDismiss() {
        }
    }

    protected final Activity activity;
    /**
     * Null when the dialog is built with an action listener; this class never reads it.
     */
    protected final AnnouncementListener announcementType;
    protected final Announcement announcement;
    @Nullable
    private final AnnouncementCallback callback;
    @Nullable
    private final via.rider.listeners.AnnouncementListener actionListener;
    /**
     * Set by the first answer and never reset, so an instance reports at most once, even if it is
     * shown again.
     */
    private boolean answered;

    public AnnouncementDialog2(@NonNull Activity activity, AnnouncementListener announcementType,
                               Announcement announcement, @Nullable AnnouncementCallback callback) {
        this(activity, announcementType, announcement, callback, null);
    }

    public AnnouncementDialog2(@NonNull Activity activity, Announcement announcement,
                               @Nullable via.rider.listeners.AnnouncementListener actionListener) {
        // Takes no type and no callback, so each public constructor sets exactly one of the two
        // receivers.
        this(activity, null, announcement, null, actionListener);
    }

    private AnnouncementDialog2(@NonNull Activity activity, AnnouncementListener announcementType,
                                Announcement announcement, @Nullable AnnouncementCallback callback,
                                @Nullable via.rider.listeners.AnnouncementListener actionListener) {
        super(activity, via.rider.infra.R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.announcementType = announcementType;
        this.announcement = announcement;
        this.callback = callback;
        this.actionListener = actionListener;
        // Any other way out (back key, outside touch) counts as the secondary choice.
        setOnDismissListener(dialog -> answer(false, null));
    }

    /**
     * onCreate reads the layout through this method, so a subclass changes it by overriding
     * getLayoutResId.
     */
    @LayoutRes
    public int getLayoutRes() {
        return getLayoutResId();
    }

    @LayoutRes
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }

    /**
     * OK when there is no first button or it has no action. BillingAnnouncementDialog overrides
     * this.
     */
    public AnnouncementButtonAction getPrimaryAction() {
        AnnouncementButton button = getButton(0);
        return button != null && button.getAction() != null ? button.getAction() : AnnouncementButtonAction.OK;
    }

    /**
     * DISMISS when there is no second button or it has no action.
     */
    public AnnouncementButtonAction getSecondaryAction() {
        AnnouncementButton button = getButton(1);
        return button != null && button.getAction() != null ? button.getAction() : AnnouncementButtonAction.DISMISS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        setText(R.id.tvAnnouncementTitle, announcement != null ? announcement.getTitle() : null);
        setText(R.id.tvAnnouncementSubtitle, announcement != null ? announcement.getSubtitle() : null);
        setText(R.id.tvAnnouncementBody, announcement != null ? announcement.getBody() : null);
        // Buttons beyond the second are never shown.
        bindButton(R.id.btnAnnouncementPrimary, getButton(0), true);
        bindButton(R.id.btnAnnouncementSecondary, getButton(1), false);
    }

    @Nullable
    private AnnouncementButton getButton(int index) {
        List<AnnouncementButton> buttons = announcement != null ? announcement.getButtons() : null;
        return buttons != null && buttons.size() > index ? buttons.get(index) : null;
    }

    private void setText(int viewId, @Nullable String text) {
        TextView view = findViewById(viewId);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void bindButton(int viewId, @Nullable AnnouncementButton button, boolean primary) {
        TextView view = findViewById(viewId);
        if (view == null) {
            return;
        }
        // The primary button is always there (an OK without a server button); the secondary one
        // only when the announcement has a second button.
        if (button == null && !primary) {
            view.setVisibility(View.GONE);
            return;
        }
        // A present button with an empty label is still shown, labelled with the OK string.
        view.setText(button != null && !TextUtils.isEmpty(button.getLabel()) ? button.getLabel()
                : activity.getString(R.string.ok));
        view.setOnClickListener(this);
    }

    /**
     * A click on the primary or secondary button.
     */
    @Override
    public void onClick(View v) {
        // Only the two bound buttons carry this listener, so any id other than the primary one
        // means the secondary.
        boolean primary = v.getId() == R.id.btnAnnouncementPrimary;
        AnnouncementButton button = getButton(primary ? 0 : 1);
        AnnouncementButtonAction action = primary ? getPrimaryAction() : getSecondaryAction();
        // The URL opens only when the action is OPEN_URL and the button has a non-empty URL. The
        // answer is reported either way.
        if (AnnouncementButtonAction.OPEN_URL.equals(action) && button != null
                && button.getActionData() != null && !TextUtils.isEmpty(button.getActionData().getUrl())) {
            EmailIntentBuilder.openBrowser(activity, button.getActionData().getUrl());
        }
        // This must come before dismiss. Otherwise the dismiss listener would first report the
        // secondary choice with a null action and turn this call into a no-op.
        answer(primary, action);
        dismiss();
    }

    /**
     * The action listener gets DISMISS when no action is known (back key, outside touch). The
     * callback then gets onConfirm for the primary choice and onDismiss otherwise.
     */
    private void answer(boolean primary, @Nullable AnnouncementButtonAction action) {
        if (answered) {
            return;
        }
        answered = true;
        if (actionListener != null) {
            actionListener.onAnnouncementAction(action != null ? action : AnnouncementButtonAction.DISMISS);
        }
        if (callback != null) {
            if (primary) {
                callback.onConfirm();
            } else {
                callback.onDismiss();
            }
        }
    }
}

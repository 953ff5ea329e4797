/*
 * Shows an announcement's title and body with a promo button and a billing button. Each button is
 * labelled from the announcement button whose action matches it. Clicking either one reports the
 * matching action to the AnnouncementListener and dismisses: the billing button notifies before
 * dismissing, while the promo button dismisses first. The dialog can also be closed with back or
 * an outside tap, which this class does not report.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.AnnouncementListener;

public class VoucherDialog extends BaseDialog implements View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(VoucherDialog.class);
    private AnnouncementListener listener;
    private Announcement announcement;

    private CustomTextView titleText;
    private CustomTextView bodyText;
    private CustomButton promoButton;
    private CustomButton billingButton;

    public VoucherDialog(@NonNull Activity activity, @Nullable Announcement announcement, @NonNull AnnouncementListener listener) {
        super(activity,R.style.CustomDialogTheme);
        this.listener = listener;
        this.announcement = announcement;
    }

    /**
     * Null or empty text hides the view with GONE so the layout closes the gap; otherwise the text
     * is set and the view is shown.
     */
    private void setTextOrHide(@NonNull CustomTextView textView, @Nullable String text){
        if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Listener first, then dismiss, so the action is delivered while the dialog is still
            // showing.
            case R.id.btnBilling: {
                LOGGER.debug("EmailVerification: welcome dialog: ACTION");
                if (listener != null) {
                    listener.onAnnouncementAction(AnnouncementButtonAction.OPEN_BILLING);
                }
                dismissIfActive();
                break;
            }
            // Here the order is reversed: the dialog is dismissed first, then the promo action is
            // delivered.
            case R.id.btnPromo: {
                LOGGER.debug("EmailVerification: welcome dialog: DISMISS");
                dismissIfActive();
                if (listener != null) {
                    listener.onAnnouncementAction(AnnouncementButtonAction.OPEN_PROMO);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voucher);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        titleText = findViewById(R.id.tvTitle);
        bodyText = findViewById(R.id.tvMessage);
        promoButton = findViewById(R.id.btnPromo);
        billingButton = findViewById(R.id.btnBilling);

        promoButton.setOnClickListener(this);
        billingButton.setOnClickListener(this);

        // With no announcement, the title, body and buttons keep their layout defaults.
        if(announcement != null) {
            setTextOrHide(titleText, announcement.getTitle());
            setTextOrHide(bodyText, announcement.getBody());

            if(announcement.getButtons() != null) {
                // Buttons whose action is neither promo nor billing are ignored, and a button with
                // no entry in the list keeps its layout label. If two entries share an action, the
                // later one's label wins; an empty label hides that button.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_PROMO.equals(button.getAction())) {
                        setButtonTextOrHide(promoButton, button.getLabel());
                    } else if (AnnouncementButtonAction.OPEN_BILLING.equals(button.getAction())) {
                        setButtonTextOrHide(billingButton, button.getLabel());
                    }
                }
            }
        }
    }

    private void setButtonTextOrHide(@NonNull CustomButton button, @Nullable String text) {
        if(!TextUtils.isEmpty(text)) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Skips dismissal when the activity is finishing or the dialog is not showing, so both click
     * paths can call it without checking first.
     */
    public void dismissIfActive() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

}

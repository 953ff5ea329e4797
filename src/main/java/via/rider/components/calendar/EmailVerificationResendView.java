/*
 * A banner panel that lets a rider whose email is not yet verified request the verification email
 * again. The constructors inflate the layout and look up its three child views. Callers attach a
 * click handler with setResendButtonClickListener, then call updateResendState whenever the state
 * changes. updateResendState reads the current account from the application's account repository
 * each time, so it does not cache verification data. It shows either the resend button or the
 * "email resent" confirmation.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.ShadowOutlineProvider;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.AccountResponse;

/**
 * This view is shown while the user has not verified his email;
 * the user can re-send the verification email from this view
 */
public class EmailVerificationResendView extends RelativeLayout {

    /**
     * Text of the notice. It keeps the layout's default text unless the account supplies a
     * non-empty resend title.
     */
    private CustomTextView resendNotificationView;

    /**
     * Hidden while the confirmation is shown, so the same email cannot be resent again from this
     * state.
     */
    private View resendButton;

    /**
     * Confirmation block, shown in place of the button after a resend.
     */
    private View emailResentView;

    public EmailVerificationResendView(Context context) {
        super(context);
        initViews();
    }

    /**
     * inflate and init views
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.resend_email_component, this, true);
        // The shadow's vertical offset comes from a dimension resource, so it scales with screen
        // density.
        setOutlineProvider(new ShadowOutlineProvider(0, 100, 90, getResources().getDimensionPixelOffset(R.dimen.email_verification_resend_view_shadow_offset_y)));
        resendNotificationView = findViewById(R.id.tvResendNotification);
        resendButton = findViewById(R.id.btnResendEmail);
        emailResentView = findViewById(R.id.llEmailResent);
    }

    /**
     * set click listener to resend button
     */
    public void setResendButtonClickListener(OnClickListener listener) {
        resendButton.setOnClickListener(listener);
    }

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmailVerificationResendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public EmailVerificationResendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * show hide resend views
     */
    public void updateResendState(boolean isEmailResent) {
        // The account is read fresh on every call, so the panel follows the latest repository
        // state rather than a snapshot.
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
        if (accountResponse != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
            // An empty or null title leaves the previously shown text in place.
            if (!TextUtils.isEmpty(accountResponse.getRiderAccount().getEmailVerificationState().getResendTitle())) {
                resendNotificationView.setText(accountResponse.getRiderAccount().getEmailVerificationState().getResendTitle());
            }
            // The panel only appears in the NOT_VERIFIED state. Any other state, a missing
            // verification state or a missing account response removes it from layout with GONE.
            if (VerificationState.NOT_VERIFIED.equals(accountResponse.getRiderAccount()
                    .getEmailVerificationState().getState())) {
                setVisibility(VISIBLE);
                // For example, isEmailResent true shows the confirmation and hides the button.
                // INVISIBLE, unlike GONE, keeps both children's space, so the panel's size does
                // not jump between the two states.
                emailResentView.setVisibility(isEmailResent ? VISIBLE : INVISIBLE);
                resendButton.setVisibility(isEmailResent ? INVISIBLE : VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }
}

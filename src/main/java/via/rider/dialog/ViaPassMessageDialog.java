/*
 * Shows a message with a header, title and subtitle from MessageContent, closed only through its
 * got-it button or close icon. Both routes, and any direct cancel() call, end in
 * onDismissRequested. That method tells the GotItListener but does not dismiss the dialog; the
 * caller ends it with dismissIfActive. Empty content fields leave the layout's default text.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.ride.message.MessageContent;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

public class ViaPassMessageDialog extends BaseDialog implements View.OnClickListener {
    public interface GotItListener {
        void onGotIt();
    }

    private Activity activity;
    private GotItListener listener;
    private MessageContent content;

    private CustomTextView headerText;
    private CustomTextView titleText;
    private CustomTextView subtitleText;
    private ImageView closeIcon;
    private ProgressBar progressBar;
    private CustomButton gotItButton;

    public ViaPassMessageDialog(Activity activity, MessageContent content, GotItListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.content = content;
    }

    /**
     * With no listener nothing happens and the dialog stays open. The progress bar is only hidden
     * here; nothing in this class shows it.
     */
    private void onDismissRequested() {
        if (listener != null) {
            progressBar.setVisibility(View.GONE);
            listener.onGotIt();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button and the close icon share one outcome, so they are handled the same way.
        if (id == dc.micro_transit.R.id.btnGotIt || id == dc.micro_transit.R.id.ivCloseIcon ) {
            onDismissRequested();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.viapass_dialog_layout);
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, dc.micro_transit.R.color.colorPrimary));
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Back and outside taps are disabled above, so this listener fires only if cancel() is
        // called directly. It still reports through the same path as the button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDismissRequested();
            }
        });

        headerText = findViewById(dc.micro_transit.R.id.tvMessageHeader);
        titleText = findViewById(dc.micro_transit.R.id.tvMessageTitle);
        subtitleText = findViewById(dc.micro_transit.R.id.tvMessageSubtitle);
        if (content != null) {
            if (!TextUtils.isEmpty(content.getHeader())) {
                headerText.setText(content.getHeader());
            }
            if (!TextUtils.isEmpty(content.getTitle())) {
                titleText.setText(content.getTitle());
            }
            if (!TextUtils.isEmpty(content.getSubtitle())) {
                subtitleText.setText(content.getSubtitle());
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Letter spacing is in ems, so 0.05 adds a twentieth of the text size between letters.
            // The API 21 guard matches the level at which the method became available.
            subtitleText.setLetterSpacing(0.05f);
        }

        progressBar = findViewById(dc.micro_transit.R.id.progress_in_dialog);

        closeIcon = findViewById(dc.micro_transit.R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);

        gotItButton = findViewById(dc.micro_transit.R.id.btnGotIt);
        gotItButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Guarded so that dismissal is skipped on a finishing activity or a dialog that is not
     * showing.
     */
    public void dismissIfActive() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}

/*
 * Floating notice that the service is inactive, with an optional header and body text, a close
 * icon and a "got it" button. Both controls dismiss the dialog, and touching outside cancels it;
 * every way of closing ends in the dismiss listener, which runs the caller's MapActivity.Action2.
 * The texts are applied only when both are given, and the accessibility announcement reads the
 * non-empty ones followed by the two button labels.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import via.rider.activities.MapActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

public class ServiceInactiveDialog extends BaseDialog implements View.OnClickListener{

    private Activity activity;
    private ImageView closeIcon;
    private CustomButton gotItButton;
    /**
     * Run through its execute method from the dismiss listener each time the dialog closes; may be
     * null.
     */
    private MapActivity.Action2 listener;
    private CustomTextView headerText;
    private String headerMessage;
    private CustomTextView bodyText;
    private String bodyMessage;

    /**
     * Instantiates a new ServiceInactiveDialog.
     *  @param context       current Context
     * @param listener      response to user reply
     * @param headerMessage message to show to the user
     * @param bodyMessage message to show to the user
     */
    public ServiceInactiveDialog(Activity context, MapActivity.Action2 listener,
                                 @Nullable String headerMessage, @Nullable String bodyMessage) {
        super(context, R.style.CustomDialogThemeFloating);
        this.activity = context;
        this.listener = listener;
        this.headerMessage = headerMessage;
        this.bodyMessage = bodyMessage;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            //Talkback divider
            String talkBackPause = activity.getResources().getString(dc.micro_transit.R.string.talkback_divider);;

            //Talkback message
            String talkBackMessage = "";
            // Empty or null texts are skipped, so with neither given the announcement contains
            // only the two button labels.
            if(!TextUtils.isEmpty(headerMessage))
                talkBackMessage += headerMessage + talkBackPause;

            if(!TextUtils.isEmpty(bodyMessage))
                talkBackMessage += bodyMessage + talkBackPause;

            //Buttons
            talkBackMessage += activity.getResources().getString(R.string.got_it) + talkBackPause;
            // Both button labels are always appended, whatever the layout shows.
            talkBackMessage += activity.getResources().getString(dc.micro_transit.R.string.call_driver_positive) + talkBackPause;

            //Apply message
            event.getText().add(talkBackMessage);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onClick(View v) {
        // dismiss() triggers the dismiss listener, which calls the listener.
        if(v.getId() == dc.micro_transit.R.id.btnGotIt || v.getId() == dc.micro_transit.R.id.ivInactiveClose){
            dismiss();
        }
    }

    /**
     * Calls on dialog creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.airport_service_inactive_dialog);
        setCanceledOnTouchOutside(true);

        // A cancel is followed by a dismiss, so an outside touch reaches the listener through the
        // dismiss listener alone, once.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.execute();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, dc.micro_transit.R.color.colorPrimary));
        }

        closeIcon = findViewById(dc.micro_transit.R.id.ivInactiveClose);
        closeIcon.setOnClickListener(this);

        gotItButton = findViewById(dc.micro_transit.R.id.btnGotIt);
        gotItButton.setOnClickListener(this);

        // If either text is null neither is applied, and both views keep the layout's default
        // text.
        if(headerMessage != null && bodyMessage != null) {
            headerText = findViewById(dc.micro_transit.R.id.txtServiceInactiveHeader);
            headerText.setText(headerMessage);

            bodyText = findViewById(dc.micro_transit.R.id.txtServiceInactiveBody);
            bodyText.setText(bodyMessage);
        }
    }

    /**
     * Adds nothing to the superclass show.
     */
    @Override
    public void show() {
        super.show();
    }

}

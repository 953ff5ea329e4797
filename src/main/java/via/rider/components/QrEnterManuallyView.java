/*
 * Lets the rider type a QR code by hand instead of scanning it, switching between a code input and
 * a success animation. A completed entry goes to the QrScanView.ScanResultListener. The caller
 * then reports the outcome through showScanResult, which either plays the success animation or
 * returns to the input with an alert. activate resets the view for another attempt.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import dc.micro_transit.R;

import via.rider.callbacks.SuccessCallback;
import via.rider.components.verification.InputCodeView;
import via.rider.util.DialogUtils;

public class QrEnterManuallyView extends LinearLayout implements InputCodeView.CodeEnteredListener {

    private TextView titleView;

    private ImageView backButton;

    private InputCodeView inputCodeView;

    private View inputCodeContainer;

    private View scanResultView;

    private LottieAnimationView scanResultAnimation;
    private QrScanView.ScanResultListener scanResultListener;

    public QrEnterManuallyView(Context context) {
        super(context);

        initViews();
    }

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public QrEnterManuallyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Inflates the layout into this vertical LinearLayout, registers this view as the code
     * listener, and starts in input mode with focus on the first character.
     */
    private void initViews(){
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.view_qr_scan_enter_manually, this);

        findViewById(R.id.rlInstructions).setBackgroundResource(R.color.primaryPickupColor);

        titleView = findViewById(R.id.tvDialogTitle);
        backButton = findViewById(R.id.ivBack);

        inputCodeContainer = findViewById(R.id.llInputCode);

        inputCodeView = findViewById(R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        inputCodeView.focusFirstCharacter();
        inputCodeView.setEnabled(true);

        scanResultView = findViewById(R.id.clScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);

        showInputCode();
    }

    public void setOnBackClickListener(OnClickListener listener){

        backButton.setOnClickListener(listener);
    }

    public void setQRVerificationCode(int codeLength){

        if(inputCodeView != null){
            String length = String.valueOf(codeLength);
            if(!TextUtils.isEmpty(length)){
                inputCodeView.setCodeLength(length.length());
            }
        }
    }

    public void setQrScanResultListener(QrScanView.ScanResultListener listener){
        scanResultListener = listener;
    }

    public void setTitle(String title){

        titleView.setText(title);
    }

    public void showInputCode(){
        inputCodeContainer.setVisibility(VISIBLE);
        scanResultView.setVisibility(GONE);
    }

    /**
     * Shows an empty, enabled code input with the keyboard on its first character.
     */
    public void activate(){
        showInputCode();
        inputCodeView.setEnabled(true);
        inputCodeView.clearCode();
    }

    public void showScanResult(boolean success, Activity activity, SuccessCallback callback){
        // On failure the input is shown again but disabled; activate enables it again.
        inputCodeView.setEnabled(success);

        if(success){
            scanResultView.setVisibility(VISIBLE);
            inputCodeContainer.setVisibility(GONE);

            scanResultAnimation.setAnimation("qr_code_manual_success.json");
            // Old listeners are removed first so that a replayed animation does not fire earlier
            // callbacks. Each listener also removes itself, so the callback runs once whether the
            // animation ends or is cancelled.
            scanResultAnimation.removeAllAnimatorListeners();
            scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if(callback != null){
                        callback.onSuccess();
                    }
                    scanResultAnimation.removeAllAnimatorListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(callback != null){
                        callback.onSuccess();
                    }
                    scanResultAnimation.removeAllAnimatorListeners();
                }
            });
            scanResultAnimation.playAnimation();
        }
        else{
            scanResultView.setVisibility(GONE);
            scanResultAnimation.cancelAnimation();
            inputCodeContainer.setVisibility(VISIBLE);
            // activity must be non-null on this path. The alert's button clears the code, while
            // the callback below runs at once instead of waiting for the alert.
            DialogUtils.showAlert(activity, activity.getString(R.string.qr_scan_fail),
                    (dialog, which) -> inputCodeView.clearCode());
            if(callback != null){
                callback.onSuccess();
            }
        }
    }

    @Override
    public void onCodeEntered(String enteredCode, boolean completed) {
        // Partial input is ignored. A full code is read back from the view, sent to the listener
        // and then cleared with resetCode; with no listener set, the completed code stays in the
        // input.
        if(completed) {
            if(scanResultListener != null){
                String filledCode = inputCodeView.getCode();

                scanResultListener.onQrCodeScanned(filledCode);
                inputCodeView.resetCode(true);
            }
        }
    }
}

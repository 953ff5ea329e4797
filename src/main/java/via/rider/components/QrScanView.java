package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dc.micro_transit.R;

import via.rider.callbacks.SuccessCallback;

/**
 * The boarding panel for scanning the vehicle's code: a title, the scan state, and the close,
 * try-again, contact-support and enter-manually actions. A decoded code is handed to the
 * {@link ScanResultListener} through {@link #onCodeScanned(String)} while the camera is enabled.
 */
public class QrScanView extends LinearLayout {

    /**
     * Receives each code read from the vehicle, by camera or typed in.
     */
    public interface ScanResultListener {
        void onQrCodeScanned(String code);
    }

    private final CustomTextView titleView;
    private final CustomTextView resultView;
    private final CustomButton tryAgainButton;
    private final CustomButton contactSupportButton;
    private final CustomButton enterManuallyButton;
    private final CustomButton closeButton;
    private ScanResultListener scanResultListener;
    private boolean cameraEnabled;
    /**
     * False once a code has been passed on; keeps further reads out until resetScan.
     */
    private boolean scanActive;

    public QrScanView(Context context) {
        this(context, null);
    }

    public QrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = addText(context);
        resultView = addText(context);
        // The order these are added is their order on screen, top to bottom.
        tryAgainButton = addButton(context, R.string.try_again);
        enterManuallyButton = addButton(context, R.string.qr_scan_enter_manually);
        contactSupportButton = addButton(context, R.string.qr_scan_contact_support);
        closeButton = addButton(context, R.string.qr_scan_close);
        // Starts in the scanning state with the camera off; a caller turns it on with
        // resetScan(true) or setCameraEnabled.
        resetScan(false);
    }

    private CustomTextView addText(Context context) {
        CustomTextView view = new CustomTextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private CustomButton addButton(Context context, int textRes) {
        CustomButton button = new CustomButton(context);
        button.setText(textRes);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnTryAgainClickListener(OnClickListener listener) {
        tryAgainButton.setOnClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(OnClickListener listener) {
        contactSupportButton.setOnClickListener(listener);
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener listener) {
        enterManuallyButton.setOnClickListener(listener);
    }

    public void setQrScanResultListener(ScanResultListener listener) {
        scanResultListener = listener;
    }

    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    /**
     * Back to the scanning state: no result shown, the try-again action hidden; the camera reads
     * codes again when {@code active}.
     */
    public void resetScan(boolean active) {
        // Set even when the camera stays off; cameraEnabled alone then keeps codes out.
        scanActive = true;
        setCameraEnabled(active);
        resultView.setText(null);
        resultView.setVisibility(GONE);
        tryAgainButton.setVisibility(GONE);
        contactSupportButton.setVisibility(GONE);
        // Manual entry stays offered while scanning.
        enterManuallyButton.setVisibility(VISIBLE);
    }

    /**
     * A code read by the camera; passed on once per scan while the camera is enabled.
     */
    public void onCodeScanned(String code) {
        // Codes are dropped while the camera is off, after one was passed on, or with no listener;
        // in that last case scanActive stays true, so a later code still gets through.
        if (!cameraEnabled || !scanActive || scanResultListener == null) {
            return;
        }
        // Cleared before the listener runs, so a code arriving during the callback is dropped.
        scanActive = false;
        scanResultListener.onQrCodeScanned(code);
    }

    /**
     * Shows the result of the last scan; a failure offers to try again or contact support. The
     * callback runs on both paths.
     */
    public void showScanResult(boolean success, SuccessCallback callback) {
        // Turns the camera off so no new code comes in while the result shows; resetScan turns it
        // back on.
        setCameraEnabled(false);
        resultView.setVisibility(VISIBLE);
        resultView.setText(success ? R.string.qr_scan_success : R.string.qr_scan_fail);
        tryAgainButton.setVisibility(success ? GONE : VISIBLE);
        contactSupportButton.setVisibility(success ? GONE : VISIBLE);
        // A failure offers manual entry again, next to try-again and support.
        enterManuallyButton.setVisibility(success ? GONE : VISIBLE);
        if (callback != null) {
            // onSuccess runs on failure too: it means the result is shown, not that the scan
            // worked.
            callback.onSuccess();
        }
    }
}

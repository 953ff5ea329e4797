package via.rider.infra.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import via.rider.infra.utils.CalculationUtils;

/**
 * Base of the app's dialogs: by default the dialog spans the screen's width less a side margin.
 */
public class BaseDialog extends AppCompatDialog {

    /**
     * The margin applies to each side. For example, if dpToPx turns 16 dp into 48 px, a 1080 px
     * wide screen gives a 984 px dialog.
     */
    private static final float DEFAULT_SIDE_MARGIN_DP = 16f;

    /** The activity the dialog was opened from, or null when opened from another context. */
    protected Activity mActivity;
    /** The dialog's width in pixels: the screen's width until onStart sizes the window. */
    protected int mDialogWidth;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        // Null for any non-Activity context, such as a themed wrapper, so subclasses must check
        // before use.
        mActivity = context instanceof Activity ? (Activity) context : null;
        // The full screen width in pixels, until onStart narrows it.
        mDialogWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether onStart sizes the window with the default margins; a dialog that sizes itself
     * returns false.
     */
    protected boolean setDefaultDialogMargins() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // A subclass returning false keeps mDialogWidth at the full screen width. A null window
        // also leaves the size untouched.
        if (setDefaultDialogMargins() && window != null) {
            // The cast drops the fraction of the pixel value.
            int margin = (int) CalculationUtils.dpToPx(getContext(), DEFAULT_SIDE_MARGIN_DP);
            // The screen width is read again here, so a rotation after construction is reflected.
            int width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * margin;
            mDialogWidth = width;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

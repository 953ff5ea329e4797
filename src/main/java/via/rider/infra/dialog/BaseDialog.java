package via.rider.infra.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import via.rider.infra.utils.CalculationUtils;

/**
 * Base of the app's dialogs: by default the dialog spans the screen's width less a side margin.
 */
public class BaseDialog extends AppCompatDialog {

    private static final float DEFAULT_SIDE_MARGIN_DP = 16f;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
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
        if (setDefaultDialogMargins() && window != null) {
            int margin = (int) CalculationUtils.dpToPx(getContext(), DEFAULT_SIDE_MARGIN_DP);
            int width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * margin;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

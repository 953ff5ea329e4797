package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

/**
 * A floating confirmation prompt of the map screen.
 */
public class PromptDialog extends BaseDialog {

    /**
     * Takes the shared floating dialog theme, like the other dialogs in this package.
     */
    public PromptDialog(@NonNull Activity activity) {
        super(activity, R.style.CustomDialogThemeFloating);
    }
}

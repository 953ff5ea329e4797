package via.rider.components;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Base of the app's alert dialogs (see {@link PermissionDialog}, which the dialog helpers show).
 */
public class ViaDialog extends AlertDialog {

    /**
     * Protected, so only subclasses create it.
     */
    protected ViaDialog(@NonNull Context context) {
        super(context);
    }
}

package via.rider.util;

import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

public class CredentialsAutofillUtils {

    /**
     * True when the device runs Android 8.0+ and its autofill service can fill this app's fields.
     */
    public static boolean isSupported(Context context) {
        // AutofillManager exists only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        // getSystemService can return null.
        return autofillManager != null && autofillManager.isAutofillSupported();
    }
}

package via.rider.util.address.format;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Tidies an address description for display: trims each comma-separated part and drops empty
 * ones, e.g. " 12 Main St ,, Springfield " becomes "12 Main St, Springfield".
 */
public class AddressDescriptionFormatter {
    private static final AddressDescriptionFormatter INSTANCE = new AddressDescriptionFormatter();

    /**
     * Private, so all callers share the one instance. It holds no state, so sharing across threads
     * is harmless.
     */
    private AddressDescriptionFormatter() {
    }

    public static AddressDescriptionFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns "" for a null description.
     */
    public String format(@Nullable String description) {
        if (description == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Parts that are empty or only spaces are dropped, so ", ," gives "".
        for (String part : description.split(",")) {
            String trimmed = part.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                // The separator goes before every part but the first, so there is no leading or
                // trailing comma.
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(trimmed);
            }
        }
        return builder.toString();
    }
}

package via.rider.model;

import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A deep link read from a URI: subclasses take their fields from it in {@link #parseUri(Uri)},
 * which the URI constructor calls.
 */
public abstract class CommonDeeplink implements Parcelable {

    protected CommonDeeplink() {
    }

    /**
     * parseUri runs before the subclass's field initialisers and constructor body, which must not
     * overwrite the parsed fields.
     */
    public CommonDeeplink(@NonNull Uri uri) {
        parseUri(uri);
    }

    protected abstract void parseUri(@NonNull Uri uri);

    @Override
    public int describeContents() {
        return 0;
    }
}

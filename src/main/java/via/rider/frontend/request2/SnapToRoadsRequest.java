/*
 * Holds the inputs of a snap-to-roads query: one point as a path string, an interpolate flag and a
 * key. It passes null to BaseRequest2, so it carries no client details.
 */
package via.rider.frontend.request2;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public class SnapToRoadsRequest extends BaseRequest2 {

    private String mPath;
    private boolean mInterpolate;
    private String mKey;

    public SnapToRoadsRequest(@NonNull LatLng path,
                              @NonNull boolean interpolate,
                              @NonNull String key) {
        super(null);
        // Formats the point as latitude,longitude; for example, 40.7 and -74.0 give the path
        // "40.7,-74.0".
        mPath = path.latitude + "," + path.longitude;
        mInterpolate = true;
        mKey = key;
    }

    public boolean getInterpolate() {
        return this.mInterpolate;
    }

    public String getKey() {
        return mKey;
    }

    public String getPath() {
        return mPath;
    }

}

/*
 * Holds a place id, a key and a session token, each marked @NonNull for callers, and passes null
 * client details up. Its getters carry no @JsonProperty, so Jackson names them placeId, key and
 * sessionToken.
 */
package via.rider.frontend.request2;

import androidx.annotation.NonNull;

public class PlaceDetailsRequest extends BaseRequest2 {

    private String mPlaceId;
    private String mKey;
    private String mSessionToken;

    public PlaceDetailsRequest(@NonNull String placeId, @NonNull String key, @NonNull String sessionToken) {
        super(null);
        mPlaceId = placeId;
        mKey = key;
        mSessionToken = sessionToken;
    }

    public String getKey() {
        return mKey;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}

package via.rider.util;

import okhttp3.t;

public class UrlUtils {

    /**
     * A URL counts as valid only when the HTTP URL parser accepts it.
     */
    public static boolean isValidUrl(String url) {
        return t.g(url) != null;
    }
}

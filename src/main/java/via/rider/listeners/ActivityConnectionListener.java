package via.rider.listeners;

import android.os.Bundle;
import com.google.android.gms.common.ConnectionResult;

/**
 * An activity that uses the Google API client the application connects for it.
 */
public interface ActivityConnectionListener {

    /**
     * Receives the connection hint bundle, which may be null.
     */
    void onApiClientConnected(Bundle bundle);

    /**
     * The result holds the error code and any offered resolution.
     */
    void onApiClientConnectionFailed(ConnectionResult connectionResult);
}

package via.rider.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric, the app's host here, has no Google Play services installed, so their availability
 * check fails and the map screen shows Play services' "get Google Play services" dialog instead of
 * loading the service area. This shadow (named in robolectric.properties) answers the check as a
 * device with Play services does; the map itself is the stand-in in stubs/.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesPresent {

    /**
     * Every availability check is answered SUCCESS, whatever minimumVersion it asks for, so no
     * update dialog is shown either.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
        return ConnectionResult.SUCCESS;
    }
}

// Stand-in for the fused location service of Google Play services, the host program (absent here)
// that LocationServices.API clients bind to. Bound in its place, its service broker answers each
// client's request with a location-service binder, so the client connects, as the app's
// GoogleApiClient must before the map screen's onApiClientConnected runs. The service itself
// answers no call: no device location is known.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

public final class StandInLocationService {

    /** The bind request a LocationServices.API client sends to Play services. */
    public static final Intent BIND = new Intent("com.google.android.location.internal.GoogleLocationManagerService.START")
            .setPackage("com.google.android.gms");

    private StandInLocationService() {
    }

    /** The service broker to answer {@link #BIND} with. */
    public static IBinder broker() {
        return new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                callbacks.onPostInitComplete(ConnectionResult.SUCCESS,
                        new Binder("com.google.android.gms.location.internal.IGoogleLocationManagerService"), null);
            }
        };
    }
}

package via.rider.infra.model;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Names the place in the code that sent a request, so a failure of that request can be traced
 * back to it in the logs and analytics.
 */
public class RequestFailureInvestigation {

    private final Class mCallerClass;
    private final String mPlaceInCode;

    public RequestFailureInvestigation(Class callerClass, String placeInCode) {
        mCallerClass = callerClass;
        mPlaceInCode = placeInCode;
    }

    /**
     * "place_in_code" is the caller's simple class name and place, e.g. "MapActivity.onMapReady";
     * "has_connectivity" is whether the device is connected now.
     */
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        // A null caller class gives ".placeInCode".
        String className = mCallerClass != null ? mCallerClass.getSimpleName() : "";
        params.put(InfraConsts.MPARTICLE_PARAM_PLACE_IN_CODE, className + "." + mPlaceInCode);
        // Without a context, the connectivity key is left out.
        if (ViaInfra.getContext() != null) {
            params.put(InfraConsts.MPARTICLE_PARAM_CONNECTIVITY, String.valueOf(ConnectivityUtils.isConnected(ViaInfra.getContext())));
        }
        return params;
    }

    @Override
    public String toString() {
        // Connectivity is read when this is called, so a log line shows the state at logging time.
        return getAnalyticsParams().toString();
    }
}

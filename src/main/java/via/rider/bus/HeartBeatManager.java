package via.rider.bus;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import via.rider.frontend.RiderApiConstants;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.DeviceBatteryUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.GeoUtils;

/**
 * Singleton that throttles heartbeat requests and keeps the last accepted response, so callers can
 * read the current ride status between heartbeats.
 */
public class HeartBeatManager {

    private static final ViaLogger logger = ViaLogger.getLogger(HeartBeatManager.class);
    private static HeartBeatManager instance;
    /**
     * Starts true, so on the first call only an important heartbeat is sent, unless the timeout
     * has passed since lastHeartBeatSentTime, which is 0 and has therefore always passed.
     */
    private static volatile boolean heartBeatInFlight = true;
    /**
     * Static and volatile because the listeners read it on the response thread to decide whether a
     * response has arrived too late.
     */
    private static volatile long lastHeartBeatSentTime = 0;
    private HeartBeatResponse currentRideDetails;
    private ResponseListener<HeartBeatResponse> responseListener;
    private ErrorListener errorListener;

    /**
     * Lazy and not synchronized; calls are expected from a single thread, otherwise two instances
     * could be made.
     */
    public static HeartBeatManager getInstance() {
        if (instance == null) {
            instance = new HeartBeatManager();
        }
        return instance;
    }

    public long getLastHeartBeatSentTime() {
        return lastHeartBeatSentTime;
    }

    @Nullable
    public RideStatus getCurrentRideStatus() {
        // Returns null both before the first accepted response and when the response carries no
        // ride details.
        if ((currentRideDetails == null) || (currentRideDetails.getCurrentRideDetails() == null)) {
            return null;
        }
        return currentRideDetails.getCurrentRideDetails().getRideStatus();
    }

    /**
     * Sends HeartBeat request to backend
     *
     * @param context                     - {@link Context}
     * @param credentials                 - rider credentials if exists
     * @param isImportant                 - flag to tell if this request should be sent. if true, the request will be sent regardless to lastTimeSent.
     *                                    If false, the request will be sent only if no earlier heartbeat is pending or the lastTimeSent is more then HEART_BEAT_TIMEOUT_IN_MILLIS
     * @param acceptedOfferId             - this parameter will be sent in the request
     * @param lastKnownLocation           - rider location
     * @param cityId                      - rider cityId
     * @param getRideDetails              - flag sent with the request
     * @param requestFailureInvestigation - attached to the request for failure investigation
     * @param responseListener            - response listener
     * @param errorListener               - error listener
     */
    public void sendHeartBeat(Context context, Credentials credentials, boolean isImportant, Long acceptedOfferId, Location lastKnownLocation,
                              Long cityId, boolean getRideDetails, RequestFailureInvestigation requestFailureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {

        sendHeartBeatWithPolicy(context, credentials, isImportant, acceptedOfferId, lastKnownLocation, cityId, getRideDetails,
                requestFailureInvestigation, RiderApiConstants.HEART_BEAT_TIMEOUT_IN_MILLIS, null, responseListener, errorListener);
    }

    /**
     * Sends HeartBeat request to backend
     *
     * @param context                     - {@link Context}
     * @param credentials                 - rider credentials if exists
     * @param isImportant                 - flag to tell if this request should be sent. if true, the request will be sent regardless to lastTimeSent.
     *                                    If false, the request will be sent only if no earlier heartbeat is pending or the lastTimeSent is more then HEART_BEAT_TIMEOUT_IN_MILLIS
     * @param acceptedOfferId             - this parameter will be sent in the request
     * @param lastKnownLocation           - rider location
     * @param cityId                      - rider cityId
     * @param getRideDetails              - flag sent with the request
     * @param requestFailureInvestigation - attached to the request for failure investigation
     * @param timeoutMillis               - timeout in milliseconds
     * @param retryPolicy                 - retry policy of the request
     * @param responseListener            - response listener
     * @param errorListener               - error listener
     */
    public void sendHeartBeatWithPolicy(Context context, Credentials credentials, boolean isImportant, Long acceptedOfferId, Location lastKnownLocation,
                                        Long cityId, boolean getRideDetails, RequestFailureInvestigation requestFailureInvestigation,
                                        long timeoutMillis, RetryPolicy retryPolicy, ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {

        // A request still pending after the timeout is treated as lost, so a non-important call is
        // not blocked forever by a heartbeat that never answered.
        if ((System.currentTimeMillis() - lastHeartBeatSentTime) > RiderApiConstants.HEART_BEAT_TIMEOUT_IN_MILLIS) {
            heartBeatInFlight = false;
        }

        // Important calls skip the throttle and replace the stored listeners, so an earlier
        // caller's listeners are no longer called for any response that arrives afterwards.
        if (isImportant || !heartBeatInFlight) {
            heartBeatInFlight = true;
            // Set before sending, because the response listener measures lateness from this time.
            lastHeartBeatSentTime = System.currentTimeMillis();
            this.responseListener = responseListener;
            this.errorListener = errorListener;
            logger.debug("sendHeartBeatRequest isImportant=" + isImportant);

            HeartBeatRequest request = new HeartBeatRequest(credentials,
                    acceptedOfferId,
                    GeoUtils.toGeoPoint(lastKnownLocation),
                    new DeviceInfoProvider(context).buildRequest(),
                    cityId,
                    DeviceBatteryUtils.getBatteryLevel(),
                    getRideDetails,
                    timeoutMillis,
                    new HeartBeatResponseListener(),
                    new HeartBeatErrorListener());
            // A null retryPolicy is passed straight through by sendHeartBeat.
            request.setFailureInvestigation(requestFailureInvestigation).setRetryPolicy(retryPolicy).send();
        }
    }

    public HeartBeatResponse getCurrentRideDetails() {
        return currentRideDetails;
    }

    /**
     * Clears the in-flight flag so the next non-important call can send, then passes the error to
     * the most recently stored listener.
     */
    public class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger.info("OnHeartBeatError.onErrorResponse");
            heartBeatInFlight = false;
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * A response that arrives at or after the timeout still clears the in-flight flag, but it is
     * only logged: currentRideDetails is left unchanged and the caller's listener is never called.
     */
    public class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            logger.info("OnHeartBeatResponse.onResponse");
            heartBeatInFlight = false;

            // Measured from the latest send, so if a newer heartbeat has been sent since, an older
            // response is timed against that newer send.
            if (System.currentTimeMillis() - lastHeartBeatSentTime < RiderApiConstants.HEART_BEAT_TIMEOUT_IN_MILLIS) {
                currentRideDetails = response;
                responseListener.onResponse(response);
            } else {
                logger.warning("Heart Beat Time out. arrived after " + (System.currentTimeMillis() - lastHeartBeatSentTime)
                        + "millis, when heartbeat timeout is defined to "
                        + RiderApiConstants.HEART_BEAT_TIMEOUT_IN_MILLIS + " millis");
            }
        }
    }
}

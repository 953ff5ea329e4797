/*
 * Callback that receives a heartbeat response with a cancel flag, or an APIError through
 * onFailure3.
 */
package via.rider.callbacks;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;

public interface BooleanResultCallback {
    void onLoaded(HeartBeatResponse in, boolean shouldCancel);

    void onFailure3(APIError error);
}

/*
 * Delivers an EnjoyTheRideStringsResponse on success, or an APIError through
 * onEnjoyTheRideStringsFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.infra.frontend.error.APIError;

public interface ResponseCallback {
    void onLoaded(EnjoyTheRideStringsResponse enjoyTheRideStringsResponse);

    void onEnjoyTheRideStringsFailure(APIError error);
}

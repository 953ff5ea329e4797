/*
 * Delivers a CancelFeeResponse on success, or an APIError through onCancelFeeFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.CancelFeeResponse;
import via.rider.infra.frontend.error.APIError;

public interface RiderAccountCallback {
    void onLoaded(CancelFeeResponse cancelFeeResponse);

    void onCancelFeeFailure(APIError error);
}

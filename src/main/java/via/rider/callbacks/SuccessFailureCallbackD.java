/*
 * Delivers a CancellationFeedbackResponse on success, or an APIError through
 * onCancellationFeedbackFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.infra.frontend.error.APIError;

public interface SuccessFailureCallbackD {
    void onLoaded(CancellationFeedbackResponse cancellationFeedbackResponse);

    void onCancellationFeedbackFailure(APIError error);
}

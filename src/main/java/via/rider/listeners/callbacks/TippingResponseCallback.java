package via.rider.listeners.callbacks;

import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Callback for the tipping options request, one method per outcome.
 */
public interface TippingResponseCallback {

    /**
     * Called with the tipping options when the request succeeds.
     */
    void onTippingResponse(TippingResponse tippingResponse);

    /**
     * Called instead of onTippingResponse when the request fails.
     */
    void onFailure(APIError error);
}

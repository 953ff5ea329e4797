/*
 * Single-method callback through which an APIError is passed to the implementer.
 */
package via.rider.callbacks;

import via.rider.infra.frontend.error.APIError;

public interface ErrorCallback {
    void onError(APIError error);
}

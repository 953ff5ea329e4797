/*
 * Delivers a loaded AccountResponse, or an APIError through onAccountFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.error.APIError;

public interface PersonasCallback {
    void onLoaded(AccountResponse accountResponse);

    void onAccountFailure(APIError error);
}

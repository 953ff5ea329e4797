package via.rider.activities.callbacks;

import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Outcome of a rider profile update, such as the mailing list subscription.
 */
public interface MailingListListener {

    /**
     * Called with the server's reply once the profile update succeeded.
     */
    void onSuccess(UpdateProfileResponse response);

    /**
     * Called instead of onSuccess when the update fails.
     */
    void onError(APIError error);
}

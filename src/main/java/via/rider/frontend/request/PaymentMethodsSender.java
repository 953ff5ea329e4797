/*
 * Sends an edited rider profile to the backend. The ProfileForm goes with the credentials, city
 * and client details into an UpdateRiderProfileRequest, and createCall passes that body to
 * updateProfile; the reply arrives as an UpdateProfileResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.UpdateRiderProfileRequest;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.updateProfile}.
 */
public class PaymentMethodsSender extends BaseRequest<UpdateProfileResponse, UpdateRiderProfileRequest> {

    /**
     * Arguments reach the body in the same order they arrive, with updatedProfile third and
     * clientDetails fourth in both lists. The form is passed as given.
     */
    public PaymentMethodsSender(Credentials2 credentials,
                                Long cityId,
                                ProfileForm updatedProfile,
                                ClientDetails clientDetails,
                                ResponseListener<UpdateProfileResponse> listener,
                                ErrorListener errorListener) {
        super(new UpdateRiderProfileRequest(credentials, cityId, updatedProfile, clientDetails), listener, errorListener);
    }

    /**
     * Each invocation builds a new Retrofit Call around getRequestBody().
     */
    @Override
    protected Call<UpdateProfileResponse> createCall() {
        return getViaApi().updateProfile(getRequestBody());
    }
}

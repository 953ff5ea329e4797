/*
 * Changes the rider's password. The constructor packs credentials, city, current and new password
 * and client details into a request2 ChangePasswordRequest body, and createCall sends it through
 * ViaApi.changePassword; the IdentityChangeResponse goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.IdentityChangeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.changePassword}.
 */
public class ChangePasswordRequest extends BaseRequest<IdentityChangeResponse, via.rider.frontend.request2.ChangePasswordRequest> {

    public ChangePasswordRequest(Credentials2 credentials,
                                 ClientDetails clientDetails,
                                 String currentPassword,
                                 String newPassword,
                                 Long cityId,
                                 ResponseListener<IdentityChangeResponse> listener,
                                 ErrorListener errorListener) {
        // The body type shares this class's simple name, so it must be written in full; the
        // arguments are also reordered, with cityId moved to second place and clientDetails to
        // last.
        super(new via.rider.frontend.request2.ChangePasswordRequest(credentials, cityId, currentPassword, newPassword, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<IdentityChangeResponse> createCall() {
        return getViaApi().changePassword(getRequestBody());
    }
}

/*
 * Builds a contact body from an e-mail and a phone number, without credentials, and sends it
 * through forgotPassword, typing the reply as ForgotPasswordResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.ContactRequest;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.forgotPassword}: asks for a password-reset message to the given e-mail or
 * phone.
 */
public class ForgotPasswordRequest extends BaseRequest<ForgotPasswordResponse, ContactRequest> {

    /**
     * Unlike most requests in this package, no Credentials2 is taken; the body holds only contact
     * data, client details and city. Email and phone both go in unchanged, so either may be null,
     * and the constructor does not require one of them to be set.
     */
    public ForgotPasswordRequest(String email,
                                 String phone,
                                 ClientDetails clientDetails,
                                 Long cityId,
                                 ResponseListener<ForgotPasswordResponse> listener,
                                 ErrorListener errorListener) {
        super(new ContactRequest(email, phone, clientDetails, cityId), listener, errorListener);
    }

    /**
     * Returns the unsent Retrofit Call built from that contact body.
     */
    @Override
    protected Call<ForgotPasswordResponse> createCall() {
        return getViaApi().forgotPassword(getRequestBody());
    }
}

/*
 * Sends an email address to validateEmailForPersonaRequest. The address, credentials, city and
 * client details form an EmailRequest, and the reply arrives as a ValidateEmailForPersonaResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.EmailRequest;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.validateEmailForPersonaRequest}.
 */
public class SaveEmailRequest extends BaseRequest<ValidateEmailForPersonaResponse, EmailRequest> {

    /**
     * This constructor takes clientDetails before cityId, but the body takes cityId before
     * clientDetails. Their distinct types make a mistake here fail to compile.
     */
    public SaveEmailRequest(Credentials2 credentials,
                            String email,
                            ClientDetails clientDetails,
                            Long cityId,
                            ResponseListener<ValidateEmailForPersonaResponse> listener,
                            ErrorListener errorListener) {
        super(new EmailRequest(credentials, email, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Creates a new Retrofit Call from getRequestBody() on each invocation.
     */
    @Override
    protected Call<ValidateEmailForPersonaResponse> createCall() {
        return getViaApi().validateEmailForPersonaRequest(getRequestBody());
    }
}

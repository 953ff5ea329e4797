/*
 * Updates a persona along with a payment nonce. Credentials, city, client details, the updated
 * Persona and the nonce go into an UpdatePersonaRequest body, and createCall sends it through
 * ViaApi.updatePersonaRequest, whose ChangeDefaultCardResponse reaches the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.request2.UpdatePersonaRequest;
import via.rider.frontend.response.ChangeDefaultCardResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.updatePersonaRequest}.
 */
public class ChangeDefaultCardRequest extends BaseRequest<ChangeDefaultCardResponse, UpdatePersonaRequest> {

    public ChangeDefaultCardRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    Persona updatedPersona,
                                    PaymentNonce nonce,
                                    ResponseListener<ChangeDefaultCardResponse> listener,
                                    ErrorListener errorListener) {
        // The caller builds updatedPersona; this class sends it as given alongside the nonce and
        // does not merge it with any other persona data.
        super(new UpdatePersonaRequest(credentials, cityId, clientDetails, updatedPersona, nonce), listener, errorListener);
    }

    @Override
    protected Call<ChangeDefaultCardResponse> createCall() {
        return getViaApi().updatePersonaRequest(getRequestBody());
    }
}

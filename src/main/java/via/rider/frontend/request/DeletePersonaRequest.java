/*
 * Deletes a persona by id. Credentials, city, client details and the persona id go into a
 * PersonaSelectRequest body, and createCall sends it through ViaApi.deletePersonaRequest; the
 * DeletePersonaResponse goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PersonaSelectRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.deletePersonaRequest}: removes one of the rider's (business) profiles.
 */
public class DeletePersonaRequest extends BaseRequest<DeletePersonaResponse, PersonaSelectRequest> {

    public DeletePersonaRequest(Credentials2 credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                Long personaId,
                                ResponseListener<DeletePersonaResponse> listener,
                                ErrorListener errorListener) {
        // Only the persona's id is sent, not the Persona object that CreateProfileRequest and
        // ChangeDefaultCardRequest pass; a null personaId is not caught here.
        super(new PersonaSelectRequest(credentials, cityId, clientDetails, personaId), listener, errorListener);
    }

    @Override
    protected Call<DeletePersonaResponse> createCall() {
        return getViaApi().deletePersonaRequest(getRequestBody());
    }
}

/*
 * Adds a new persona. Credentials, the Persona, city and client details go into a
 * NewPersonaRequest body, and createCall sends it through ViaApi.addPersonaRequest, whose
 * AddPersonaResponse reaches the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.request2.NewPersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.addPersonaRequest}.
 */
public class CreateProfileRequest extends BaseRequest<AddPersonaResponse, NewPersonaRequest> {

    public CreateProfileRequest(Credentials2 credentials,
                                Persona newPersona,
                                ClientDetails clientDetails,
                                Long cityId,
                                ResponseListener<AddPersonaResponse> listener,
                                ErrorListener errorListener) {
        // The constructor takes clientDetails before cityId, but the body expects cityId first, so
        // the two are swapped here; keep that mapping if either signature changes.
        super(new NewPersonaRequest(credentials, newPersona, cityId, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<AddPersonaResponse> createCall() {
        return getViaApi().addPersonaRequest(getRequestBody());
    }
}

/*
 * Sends a chosen persona id to the backend. The constructor wraps the id with the credentials,
 * city and client details in a PersonaIdRequest, and createCall sends it via choosePersonaRequest,
 * whose reply is a PersonasResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PersonaIdRequest;
import via.rider.frontend.response.PersonasResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.choosePersonaRequest}.
 */
public class PaymentMethodsRequest extends BaseRequest<PersonasResponse, PersonaIdRequest> {

    /**
     * cityId and personaId are both Long and keep this relative order in the body, so passing them
     * swapped would still compile.
     */
    public PaymentMethodsRequest(Credentials2 credentials,
                                 Long cityId,
                                 ClientDetails clientDetails,
                                 Long personaId,
                                 ResponseListener<PersonasResponse> listener,
                                 ErrorListener errorListener) {
        super(new PersonaIdRequest(credentials, cityId, clientDetails, personaId), listener, errorListener);
    }

    /**
     * Makes a new Retrofit Call from getRequestBody() each time it is called.
     */
    @Override
    protected Call<PersonasResponse> createCall() {
        return getViaApi().choosePersonaRequest(getRequestBody());
    }
}

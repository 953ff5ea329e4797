/*
 * Checks a prospective account before creation. Contact details, password, name, client details,
 * city, any external login details and the overrideBlockSignup flag go into a SignupRequest body,
 * and createCall sends it through ViaApi.checkNewAccountValid, whose BillingSetupResponse reaches
 * the success listener. The body carries no credentials.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.account.ExternalAccount;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.SignupRequest;
import via.rider.frontend.response.BillingSetupResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.checkNewAccountValid}.
 */
public class CheckAccountRequest extends BaseRequest<BillingSetupResponse, SignupRequest> {

    public CheckAccountRequest(ContactDetails contactDetails,
                               String password,
                               PersonName personName,
                               ClientDetails clientDetails,
                               Long cityId,
                               ExternalAccount externalLoginDetails,
                               boolean overrideBlockSignup,
                               ResponseListener<BillingSetupResponse> listener,
                               ErrorListener errorListener) {
        // overrideBlockSignup is a primitive boolean, so unlike a boxed flag it always has a
        // value; externalLoginDetails is passed as given and nothing here stops it from being
        // null.
        super(new SignupRequest(contactDetails, password, personName, clientDetails, cityId, externalLoginDetails, overrideBlockSignup), listener, errorListener);
    }

    @Override
    protected Call<BillingSetupResponse> createCall() {
        return getViaApi().checkNewAccountValid(getRequestBody());
    }
}

/*
 * Submits a promo code. The code string, credentials, city and client details are packed into a
 * PromoCodeRequest body, and getViaApi().usePromoCode turns that body into a call answered with a
 * PromoCodeResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PromoCodeRequest;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.usePromoCode}.
 */
public class UsePromoCodeRequest extends BaseRequest<PromoCodeResponse, PromoCodeRequest> {

    public UsePromoCodeRequest(Credentials2 credentials,
                               Long cityId,
                               String promoCode,
                               ClientDetails clientDetails,
                               ResponseListener<PromoCodeResponse> listener,
                               ErrorListener errorListener) {
        // The code is passed as given, with no trimming or null check. PromoCodeRequest takes the
        // city id before the code, which matches this constructor's order.
        super(new PromoCodeRequest(credentials, cityId, promoCode, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<PromoCodeResponse> createCall() {
        return getViaApi().usePromoCode(getRequestBody());
    }
}

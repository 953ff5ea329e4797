/*
 * Builds a TippingInfoRequestBody and sends it through getTippingInfo, typed as
 * TippingInfoResponse. Both ids, one for a proposal and one for a ride, go into the body together
 * with credentials, city and client details.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getTippingInfo}: the tipping options of a ride or of a proposal.
 */
public class GetTippingInfoRequest extends BaseRequest<TippingInfoResponse, TippingInfoRequestBody> {

    /**
     * proposalId and rideId are both boxed Longs and pass through unchanged. The constructor does
     * not check which is set, so both, one or neither may be null when the body is built.
     */
    public GetTippingInfoRequest(Credentials2 credentials,
                                 Long cityId,
                                 ClientDetails clientDetails,
                                 Long proposalId,
                                 Long rideId,
                                 ResponseListener<TippingInfoResponse> listener,
                                 ErrorListener errorListener) {
        super(new TippingInfoRequestBody(credentials, cityId, clientDetails, proposalId, rideId), listener, errorListener);
    }

    /**
     * Creates the Call from the stored body without executing it.
     */
    @Override
    protected Call<TippingInfoResponse> createCall() {
        return getViaApi().getTippingInfo(getRequestBody());
    }
}

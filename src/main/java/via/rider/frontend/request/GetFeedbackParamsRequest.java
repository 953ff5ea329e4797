/*
 * Fetches the feedback parameters of one ride. The constructor builds a RideRequest2 from
 * credentials, the ride id, the city and client details. createCall sends it through
 * getFeedbackParams, typing the reply as FeedbackParamsResponse2.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideRequest2;
import via.rider.frontend.response.FeedbackParamsResponse2;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getFeedbackParams}.
 */
public class GetFeedbackParamsRequest extends BaseRequest<FeedbackParamsResponse2, RideRequest2> {

    /**
     * rideId is a primitive long, so callers cannot pass null for it, unlike cityId. The body
     * takes rideId second, ahead of cityId and clientDetails, which differs from this
     * constructor's order.
     */
    public GetFeedbackParamsRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    long rideId,
                                    ResponseListener<FeedbackParamsResponse2> listener,
                                    ErrorListener errorListener) {
        super(new RideRequest2(credentials, rideId, cityId, clientDetails), listener, errorListener);
    }

    /**
     * Returns the Retrofit Call for the stored ride body without sending it.
     */
    @Override
    protected Call<FeedbackParamsResponse2> createCall() {
        return getViaApi().getFeedbackParams(getRequestBody());
    }
}

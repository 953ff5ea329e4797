/*
 * Sends a ride id together with a feedback string in a RideExplanationRequest, along with the
 * credentials, client details and city. createCall passes that body to getRideFeedbackDetails, and
 * the reply arrives as a FeedbackResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideExplanationRequest;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getRideFeedbackDetails}: the rider's written feedback on a ride.
 */
public class RideFeedbackDetailsRequest extends BaseRequest<FeedbackResponse, RideExplanationRequest> {

    /**
     * Order matches the body's exactly. rideId and cityId are both Long, and feedback is a plain
     * String passed as given, so a swap among same-typed values would compile.
     */
    public RideFeedbackDetailsRequest(Credentials2 credentials,
                                      Long rideId,
                                      String feedback,
                                      ClientDetails clientDetails,
                                      Long cityId,
                                      ResponseListener<FeedbackResponse> listener,
                                      ErrorListener errorListener) {
        super(new RideExplanationRequest(credentials, rideId, feedback, clientDetails, cityId), listener, errorListener);
    }

    /**
     * Builds a new Retrofit Call from getRequestBody() per invocation.
     */
    @Override
    protected Call<FeedbackResponse> createCall() {
        return getViaApi().getRideFeedbackDetails(getRequestBody());
    }
}

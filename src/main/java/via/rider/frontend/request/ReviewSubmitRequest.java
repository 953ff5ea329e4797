/*
 * Submits a rider's feedback on a ride. The RideFeedback object goes with the credentials, city
 * and client details into a FeedbackRequest, which createCall sends to addRideFeedback; the reply
 * arrives as an AddRideFeedbackResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.FeedbackRequest;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.ride.model.RideFeedback;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.addRideFeedback}.
 */
public class ReviewSubmitRequest extends BaseRequest<AddRideFeedbackResponse, FeedbackRequest> {

    /**
     * Arguments reach the body in the same order, with feedback between cityId and clientDetails
     * in both lists. The feedback object is passed as given.
     */
    public ReviewSubmitRequest(Credentials2 credentials,
                               Long cityId,
                               RideFeedback feedback,
                               ClientDetails clientDetails,
                               ResponseListener<AddRideFeedbackResponse> listener,
                               ErrorListener errorListener) {
        super(new FeedbackRequest(credentials, cityId, feedback, clientDetails), listener, errorListener);
    }

    /**
     * Returns a new Retrofit Call around getRequestBody() each time.
     */
    @Override
    protected Call<AddRideFeedbackResponse> createCall() {
        return getViaApi().addRideFeedback(getRequestBody());
    }
}

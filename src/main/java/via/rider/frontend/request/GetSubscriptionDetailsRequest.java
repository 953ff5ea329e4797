/*
 * Fetches extended details for one subscription, identified by its id, through
 * getExtendedSubscriptionDetails. The constructor builds a SubscriptionRequest from credentials,
 * city, client details and the subscription id. createCall sends it, typing the reply as
 * ExtendedSubscriptionResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.SubscriptionRequest;
import via.rider.frontend.response.ExtendedSubscriptionResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getExtendedSubscriptionDetails}: the details of one ride pass option.
 */
public class GetSubscriptionDetailsRequest extends BaseRequest<ExtendedSubscriptionResponse, SubscriptionRequest> {

    /**
     * subscriptionId is a String and goes last into the body, after client details, matching this
     * constructor's order. It is not checked for null or empty.
     */
    public GetSubscriptionDetailsRequest(Credentials2 credentials,
                                         Long cityId,
                                         ClientDetails clientDetails,
                                         String subscriptionId,
                                         ResponseListener<ExtendedSubscriptionResponse> listener,
                                         ErrorListener errorListener) {
        super(new SubscriptionRequest(credentials, cityId, clientDetails, subscriptionId), listener, errorListener);
    }

    /**
     * Returns the unsent Call for that body.
     */
    @Override
    protected Call<ExtendedSubscriptionResponse> createCall() {
        return getViaApi().getExtendedSubscriptionDetails(getRequestBody());
    }
}

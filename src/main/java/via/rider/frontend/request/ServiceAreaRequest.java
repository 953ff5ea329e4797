/*
 * Fetches service area data. The credentials, client details and city go into a
 * ManualSelectionSupportRequest, which createCall sends to getServiceArea; the reply arrives as a
 * ServiceAreaData.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.ManualSelectionSupportRequest;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getServiceArea}.
 */
public class ServiceAreaRequest extends BaseRequest<ServiceAreaData, ManualSelectionSupportRequest> {

    /**
     * The body takes clientDetails before cityId, the reverse of this constructor. Their types
     * differ, so a mismatch fails to compile.
     */
    public ServiceAreaRequest(Credentials2 credentials,
                              Long cityId,
                              ClientDetails clientDetails,
                              ResponseListener<ServiceAreaData> listener,
                              ErrorListener errorListener) {
        super(new ManualSelectionSupportRequest(credentials, clientDetails, cityId), listener, errorListener);
    }

    /**
     * Builds a new Retrofit Call from getRequestBody() every time.
     */
    @Override
    protected Call<ServiceAreaData> createCall() {
        return getViaApi().getServiceArea(getRequestBody());
    }
}

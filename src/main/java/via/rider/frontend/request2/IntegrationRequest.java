/*
 * Adds one value, the integration name, to the credentials, city id and client details kept by
 * CityRequest2, read from and written to the integration_name key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

/**
 *
 * Request carrying an integration name
 *
 */
public class IntegrationRequest extends CityRequest2 {

    private final String mIntegrationName;

    /**
     * Order is credentials, city id, client details, then name; Jackson matches by annotated key,
     * so only direct callers rely on the order.
     */
    @JsonCreator
    public IntegrationRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientDetails clientDetails,
                              @JsonProperty("integration_name") String integrationName) {
        super(credentials, cityId, clientDetails);
        mIntegrationName = integrationName;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return mIntegrationName;
    }
}

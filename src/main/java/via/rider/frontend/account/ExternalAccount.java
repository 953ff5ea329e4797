/*
 * Pairs an external account service name with the rider's user id in that service, both read and
 * written under external_account_ keys.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ExternalAccount implements Serializable {

    // Third party access identifiers
    @JsonProperty(value = "external_account_service_name")
    private String mAccountServiceName;
    @JsonProperty(value = "external_account_user_id")
    private String mAccountUserId;

    /**
     * The field annotations and the getter annotations name the same keys as the creator
     * parameters, so Jackson treats each pair as one property rather than two.
     */
    @JsonCreator
    public ExternalAccount(@JsonProperty("external_account_service_name") String accountServiceName,
                           @JsonProperty("external_account_user_id") String accountUserId) {
        mAccountServiceName = accountServiceName;
        mAccountUserId = accountUserId;
    }

    public @JsonProperty(value = "external_account_service_name")
    String getAccountServiceName() {
        return mAccountServiceName;
    }

    public @JsonProperty(value = "external_account_user_id") String getAccountUserId() {
        return mAccountUserId;
    }
}

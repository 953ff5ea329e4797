/*
 * Wraps a single string key that identifies an account field, read and written as "key", and
 * serves as the base that AccountFieldWithExplanation extends.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AccountField implements Serializable {

    /**
     * Key used as an identifier of the field
     */
    @JsonProperty("key")
    private String mKey;

    @JsonCreator
    public AccountField(@JsonProperty("key") String key) {
        mKey = key;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }
}

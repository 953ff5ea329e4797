/*
 * Reports whether a cancellation took effect, read from the is_canceled key (spelled with one l)
 * along with the request uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class CancellationResponse extends BaseResponse {
    /**
     * This is a boxed Boolean, so a reply without is_canceled gives null, not false. Callers must
     * check for null before unboxing.
     */
    private Boolean isCancelled;

    @JsonCreator
    public CancellationResponse(@JsonProperty("uuid") String reqUuid,
                                @JsonProperty("is_canceled") Boolean isCancelled) {
        super(reqUuid);
        this.isCancelled = isCancelled;
    }

    @JsonProperty("is_canceled")
    public Boolean getCancelled() {
        return isCancelled;
    }
}

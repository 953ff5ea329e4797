/*
 * Reads a batch of payment events as HistoryItem entries together with a timestamp stored under
 * last_event_ts, and passes the request uuid to BaseResponse; unknown keys are skipped.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.history.HistoryItem;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentEventsResponse extends BaseResponse {
    private List<HistoryItem> paymentEvents;
    /**
     * Boxed Double, so it stays null when the reply has no last_event_ts; nothing here converts or
     * checks the value, it is only passed through.
     */
    private Double lastEventTs;

    @JsonCreator
    public PaymentEventsResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("payment_events") List<HistoryItem> paymentEvents,
                                 @JsonProperty("last_event_ts") Double lastEventTs) {
        super(uuid);
        this.paymentEvents = paymentEvents;
        this.lastEventTs = lastEventTs;
    }

    @JsonProperty("payment_events")
    public List<HistoryItem> getPaymentEvents() {
        return paymentEvents;
    }

    @JsonProperty("last_event_ts")
    public Double getLastEventTs() {
        return lastEventTs;
    }
}

/*
 * Describes one payment history entry as Jackson reads it: the event type and time, the amount
 * split into a direct part and a credit part with a server-formatted string for each, the payment
 * method used, three status flags and the nested ride details. Jackson constructs it through the
 * annotated creator and writes it back through the annotated getters under the same keys. There
 * are no setters, so values stay as parsed. Unknown keys are ignored.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.billing.PaymentMethodType;

/**
 * One payment event of the rider's history, with the ride it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryItem implements Serializable {
    private PaymentEventType paymentEventType;
    /**
     * Boxed Long, unlike the primitive pickup time in HistoryDetails, so an absent event_ts is
     * null rather than 0.
     */
    private Long eventTs;
    /**
     * The numbers and their *_str strings are separate inputs: nothing here formats one from the
     * other or relates directAmount and creditAmount to amountStr. Null means the key was absent,
     * which is distinct from 0.
     */
    private Integer directAmount;
    private String directAmountStr;
    private Integer creditAmount;
    private String creditAmountStr;
    private String amountStr;
    private PaymentMethodType paymentMethodType;
    private String paymentMethodName;
    /**
     * Kept as a String so leading zeros survive: 0042 stays four characters, where an int would
     * become 42.
     */
    private String cardFourDigits;
    /**
     * The JSON keys carry an is_ prefix (is_failed, is_post_ride, is_waived). The explicit keys on
     * the creator and getters map them, since Jackson would otherwise name the isFailed getter's
     * property failed.
     */
    private boolean failed;
    private boolean postRide;
    private boolean waived;
    /**
     * Nested ride, deserialized by HistoryDetails' creator; null when the key is absent.
     */
    private HistoryDetails rideHistoryDetails;

    @JsonCreator
    public HistoryItem(@JsonProperty("payment_event_type") PaymentEventType paymentEventType,
                       @JsonProperty("event_ts") Long eventTs,
                       @JsonProperty("direct_amount") Integer directAmount,
                       @JsonProperty("direct_amount_str") String directAmountStr,
                       @JsonProperty("credit_amount") Integer creditAmount,
                       @JsonProperty("credit_amount_str") String creditAmountStr,
                       @JsonProperty("amount_str") String amountStr,
                       @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                       @JsonProperty("payment_method_name") String paymentMethodName,
                       @JsonProperty("card_four_digits") String cardFourDigits,
                       @JsonProperty("is_failed") boolean failed,
                       @JsonProperty("is_post_ride") boolean postRide,
                       @JsonProperty("is_waived") boolean waived,
                       @JsonProperty("ride_history_details") HistoryDetails rideHistoryDetails) {
        this.paymentEventType = paymentEventType;
        this.eventTs = eventTs;
        this.directAmount = directAmount;
        this.directAmountStr = directAmountStr;
        this.creditAmount = creditAmount;
        this.creditAmountStr = creditAmountStr;
        this.amountStr = amountStr;
        this.paymentMethodType = paymentMethodType;
        this.paymentMethodName = paymentMethodName;
        this.cardFourDigits = cardFourDigits;
        this.failed = failed;
        this.postRide = postRide;
        this.waived = waived;
        this.rideHistoryDetails = rideHistoryDetails;
    }

    @JsonProperty("payment_event_type")
    public PaymentEventType getPaymentEventType() {
        return paymentEventType;
    }

    @JsonProperty("event_ts")
    public Long getEventTs() {
        return eventTs;
    }

    @JsonProperty("direct_amount")
    public Integer getDirectAmount() {
        return directAmount;
    }

    @JsonProperty("direct_amount_str")
    public String getDirectAmountStr() {
        return directAmountStr;
    }

    @JsonProperty("credit_amount")
    public Integer getCreditAmount() {
        return creditAmount;
    }

    @JsonProperty("credit_amount_str")
    public String getCreditAmountStr() {
        return creditAmountStr;
    }

    @JsonProperty("amount_str")
    public String getAmountStr() {
        return amountStr;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("payment_method_name")
    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    @JsonProperty("card_four_digits")
    public String getCardFourDigits() {
        return cardFourDigits;
    }

    @JsonProperty("is_failed")
    public boolean isFailed() {
        return failed;
    }

    @JsonProperty("is_post_ride")
    public boolean isPostRide() {
        return postRide;
    }

    @JsonProperty("is_waived")
    public boolean isWaived() {
        return waived;
    }

    @JsonProperty("ride_history_details")
    public HistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }
}

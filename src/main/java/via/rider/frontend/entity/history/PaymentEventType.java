package via.rider.frontend.entity.history;

/**
 * What a payment history event was for.
 */
public enum PaymentEventType {
    /**
     * JSON values must match these constant names exactly, in upper case.
     */
    RIDE, RIDE_CANCEL, RIDE_NO_SHOW, RIDE_PASSENGER_COUNT_CHANGE, REFUND, PURCHASE
}

/*
 * Holds a fare breakdown in which every amount and label is kept as a String, so nothing here
 * adds, rounds or converts money. Jackson builds it once through the annotated constructor, and
 * every field is final. Each getter writes its value back under the same key it was read from.
 * Most amounts come paired with a message field. Several keys differ from the Java names: the
 * surcharge pair uses payment_type_surcharge and the booking fee price uses booking_fee.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FareBreakdown implements Serializable {

    private final String breakdownHeader;

    /**
     * The base price amount and its message are stored side by side, and either may be null on its
     * own, since the constructor checks neither.
     */
    private final String basePrice;
    private final String basePriceMessage;

    private final String surcharge;
    private final String surchargeMessage;

    /**
     * Price change has three parts: an amount, a message and a type. The type is passed through as
     * a plain String with no enum mapping, so any value the server sends is accepted.
     */
    private final String priceChange;
    private final String priceChangeMessage;
    private final String priceChangeType;

    private final String extraRiderPrice;
    private final String extraRiderMessage;

    /**
     * The total is read as its own value and is not computed from the parts above, so it may
     * differ from any sum of them without this class noticing.
     */
    private final String total;

    private final String tax;
    private final String taxMessage;

    /**
     * The toll group has a header and a message but no amount field.
     */
    private final String tollHeader;
    private final String tollMessage;

    private final String description;

    /**
     * The constructor takes these two in the same order, message then price, matching the keys
     * booking_fee_message and booking_fee.
     */
    private final String bookingFeeMessage;
    private final String bookingFeePrice;

    /**
     * Jackson matches arguments by key name, so the key order in the JSON does not matter. Any
     * code that calls this constructor directly passes eighteen Strings by position, though, so
     * reordering parameters would silently swap values.
     */
    @JsonCreator
    public FareBreakdown(@JsonProperty("breakdown_header") String breakdownHeader,
                         @JsonProperty("base_price") String basePrice,
                         @JsonProperty("base_price_message") String basePriceMessage,
                         @JsonProperty("payment_type_surcharge") String surcharge,
                         @JsonProperty("payment_type_surcharge_message") String surchargeMessage,
                         @JsonProperty("price_change") String priceChange,
                         @JsonProperty("price_change_message") String priceChangeMessage,
                         @JsonProperty("price_change_type") String priceChangeType,
                         @JsonProperty("extra_rider_price") String extraRiderPrice,
                         @JsonProperty("extra_rider_message") String extraRiderMessage,
                         @JsonProperty("total") String total,
                         @JsonProperty("tax") String tax,
                         @JsonProperty("tax_message") String taxMessage,
                         @JsonProperty("toll_header") String tollHeader,
                         @JsonProperty("toll_message") String tollMessage,
                         @JsonProperty("description") String description,
                         @JsonProperty("booking_fee_message") String bookingFeeMessage,
                         @JsonProperty("booking_fee") String bookingFeePrice) {
        this.breakdownHeader = breakdownHeader;
        this.basePrice = basePrice;
        this.basePriceMessage = basePriceMessage;
        this.surcharge = surcharge;
        this.surchargeMessage = surchargeMessage;
        this.priceChange = priceChange;
        this.priceChangeMessage = priceChangeMessage;
        this.priceChangeType = priceChangeType;
        this.extraRiderPrice = extraRiderPrice;
        this.extraRiderMessage = extraRiderMessage;
        this.total = total;
        this.tax = tax;
        this.taxMessage = taxMessage;
        this.tollHeader = tollHeader;
        this.tollMessage = tollMessage;
        this.description = description;
        this.bookingFeeMessage = bookingFeeMessage;
        this.bookingFeePrice = bookingFeePrice;
    }

    @JsonProperty("base_price")
    public String getBasePrice() {
        return basePrice;
    }

    @JsonProperty("base_price_message")
    public String getBasePriceMessage() {
        return basePriceMessage;
    }

    @JsonProperty("booking_fee_message")
    public String getBookingFeeMessage() {
        return bookingFeeMessage;
    }

    @JsonProperty("booking_fee")
    public String getBookingFeePrice() {
        return bookingFeePrice;
    }

    @JsonProperty("breakdown_header")
    public String getBreakdownHeader() {
        return breakdownHeader;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("extra_rider_message")
    public String getExtraRiderMessage() {
        return extraRiderMessage;
    }

    @JsonProperty("extra_rider_price")
    public String getExtraRiderPrice() {
        return extraRiderPrice;
    }

    @JsonProperty("price_change")
    public String getPriceChange() {
        return priceChange;
    }

    @JsonProperty("price_change_message")
    public String getPriceChangeMessage() {
        return priceChangeMessage;
    }

    @JsonProperty("price_change_type")
    public String getPriceChangeType() {
        return priceChangeType;
    }

    /**
     * Reads and writes payment_type_surcharge rather than surcharge, so renaming this key means
     * changing the constructor parameter and this getter together.
     */
    @JsonProperty("payment_type_surcharge")
    public String getSurcharge() {
        return surcharge;
    }

    @JsonProperty("payment_type_surcharge_message")
    public String getSurchargeMessage() {
        return surchargeMessage;
    }

    @JsonProperty("tax")
    public String getTax() {
        return tax;
    }

    @JsonProperty("tax_message")
    public String getTaxMessage() {
        return taxMessage;
    }

    @JsonProperty("toll_header")
    public String getTollHeader() {
        return tollHeader;
    }

    @JsonProperty("toll_message")
    public String getTollMessage() {
        return tollMessage;
    }

    @JsonProperty("total")
    public String getTotal() {
        return total;
    }
}

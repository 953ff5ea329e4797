/*
 * Wraps entered ZIP text. Non-digits are stripped once in the constructor, and validity,
 * completeness and formatting all compare the digit count with LENGTH; toString keeps the raw
 * text.
 */
package via.rider.billing.card;

import via.rider.components.payment.creditcard.CardField;

/**
 * The billing ZIP code as entered: five digits.
 */
public class CardZip implements CardField {
    private static final int LENGTH = 5;

    private final String rawValue;
    private final String digits;

    public CardZip(String value) {
        this.rawValue = value == null ? "" : value;
        this.digits = rawValue.replaceAll("\\D", "");
    }

    @Override
    public boolean isValid() {
        // Example: "12345-6789" strips to nine digits, so it is not valid, yet isComplete is true
        // and getFormattedValue returns "12345".
        return digits.length() == LENGTH;
    }

    @Override
    public String getFormattedValue() {
        return digits.length() > LENGTH ? digits.substring(0, LENGTH) : digits;
    }

    @Override
    public boolean isComplete() {
        return digits.length() >= LENGTH;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}

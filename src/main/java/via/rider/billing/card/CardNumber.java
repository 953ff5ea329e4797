package via.rider.billing.card;

import com.braintreepayments.cardform.utils.CardType;

import via.rider.components.payment.creditcard.CardField;

/**
 * The card number as entered: its digits, the card type they point to, and the number grouped
 * with spaces the way that card type prints it.
 */
public class CardNumber implements CardField {
    private final String rawValue;
    private final String digits;
    private final CardType cardType;

    public CardNumber(String value) {
        this.rawValue = value == null ? "" : value;
        this.digits = rawValue.replaceAll("\\D", "");
        // The type is detected from the digits entered so far, so it can change as more are typed.
        this.cardType = CardType.forCardNumber(digits);
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * @return the digits of the number, without spaces
     */
    public String getDigits() {
        return digits;
    }

    /**
     * getDigits, getValue, getCardNumber and getNumberString all return the same digit string.
     */
    public String getValue() {
        return digits;
    }

    public String getCardNumber() {
        return digits;
    }

    public String getNumberString() {
        return digits;
    }

    public String getLastFourDigits() {
        // Fewer than four digits are returned whole.
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /**
     * @return the longest formatted number (digits and group spaces) of this card type
     */
    public int getMaxLength() {
        // Only spaces below the maximum length count. With a maximum of 16 and space indices 4, 8,
        // 12, the result is 19.
        int maxDigits = cardType.getMaxCardLength();
        int spaces = 0;
        for (int index : cardType.getSpaceIndices()) {
            if (index < maxDigits) {
                spaces++;
            }
        }
        return maxDigits + spaces;
    }

    @Override
    public boolean isValid() {
        return cardType.validate(digits);
    }

    @Override
    public String getFormattedValue() {
        int[] spaceIndices = cardType.getSpaceIndices();
        StringBuilder formatted = new StringBuilder();
        // Digits beyond the type's maximum length are dropped.
        int length = Math.min(digits.length(), cardType.getMaxCardLength());
        for (int i = 0; i < length; i++) {
            formatted.append(digits.charAt(i));
            for (int index : spaceIndices) {
                // A space is added only if more digits follow, so there is no trailing space:
                // "4111" with index 4 stays "4111".
                if (index == i + 1 && i + 1 < length) {
                    formatted.append(' ');
                }
            }
        }
        return formatted.toString();
    }

    @Override
    public boolean isComplete() {
        // Complete only at the type's maximum length, even where a shorter number would validate.
        return digits.length() >= cardType.getMaxCardLength();
    }

    @Override
    public String toString() {
        return rawValue;
    }
}

/*
 * Holds entered security-code text and checks it against a card type supplied later through
 * setCardType. Until then the type is CardType.UNKNOWN, and its code length is used for every
 * check. Non-digits are stripped once in the constructor, while toString returns the raw text.
 */
package via.rider.billing.card;

import com.braintreepayments.cardform.utils.CardType;

import via.rider.components.payment.creditcard.CardField;

/**
 * The security code as entered; its length is checked against the card type of the number.
 */
public class CardCvv implements CardField {
    private final String rawValue;
    private final String digits;
    /**
     * setCardType maps null back to UNKNOWN, so the length checks never see a null type.
     */
    private CardType cardType = CardType.UNKNOWN;

    public CardCvv(String value) {
        this.rawValue = value == null ? "" : value;
        this.digits = rawValue.replaceAll("\\D", "");
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType == null ? CardType.UNKNOWN : cardType;
    }

    @Override
    public boolean isValid() {
        // The digit count must match exactly: with a code length of 3, both "12" and "1234" are
        // invalid.
        return digits.length() == cardType.getSecurityCodeLength();
    }

    @Override
    public String getFormattedValue() {
        int maxLength = cardType.getSecurityCodeLength();
        // Extra digits are cut to the type's length, e.g. "1234" with length 3 gives "123";
        // isComplete counts such over-long input as complete.
        return digits.length() > maxLength ? digits.substring(0, maxLength) : digits;
    }

    @Override
    public boolean isComplete() {
        return digits.length() >= cardType.getSecurityCodeLength();
    }

    @Override
    public String toString() {
        return rawValue;
    }
}

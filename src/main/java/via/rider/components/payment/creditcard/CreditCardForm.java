/*
 * Holds the state of a card being typed in as four field objects, plus the benefit BIN list and a
 * zip-required flag. Each setter builds a fresh field object from the raw text and returns it, so
 * the caller can check isValid or isComplete on it straight away. The card type comes from the
 * number and drives the CVV's expected type and whether a CVV is needed at all. Because setCvv
 * reads the current card type, a CVV keeps matching the number only when the number is set through
 * setNumber.
 */
package via.rider.components.payment.creditcard;

import com.braintreepayments.cardform.utils.CardType;

import java.util.List;

import via.rider.billing.card.CardCvv;
import via.rider.billing.card.CardExpiry;
import via.rider.billing.card.CardNumber;
import via.rider.billing.card.CardZip;

public class CreditCardForm {
    private CardNumber number;
    private CardExpiry expiry;
    private CardCvv cvv;
    private CardZip zip;
    private List<String> benefitBins;
    private boolean zipRequired;

    /**
     * Starts every field from an empty string, so the getters return objects rather than null
     * before any input.
     */
    public CreditCardForm() {
        this.number = new CardNumber("");
        this.expiry = new CardExpiry("");
        this.cvv = new CardCvv("");
        this.zip = new CardZip("");
        zipRequired = false;
    }

    public CardExpiry getExpiry() {
        return expiry;
    }

    public CardNumber getNumber() {
        return number;
    }

    public CardCvv getCvv() {
        return cvv;
    }

    public CardType getCardType() {
        return number == null ? CardType.UNKNOWN : number.getCardType();
    }

    public CardZip getZip() {
        return zip;
    }

    /**
     * This is a prefix match: with bins ["4111"] and digits "4111222233334444" it returns true. A
     * null or empty bin list always gives false.
     */
    public boolean matchesBenefitBin() {
        if (benefitBins != null && !benefitBins.isEmpty() && number != null) {
            for (String binNumber : benefitBins) {
                if (number.getDigits().startsWith(binNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean requiresCvv() {
        // Only Maestro skips the CVV; an UNKNOWN type still requires one.
        return !getCardType().equals(CardType.MAESTRO);
    }

    public boolean isComplete() {
        // The zip is checked only when zipRequired is set. A CVV passes if it is valid or if the
        // card type needs none.
        if (zipRequired) {
            return number != null && expiry != null && cvv != null && zip != null
                    && number.isValid() && expiry.isValid()
                    && (cvv.isValid() || !requiresCvv()) && zip.isValid();
        } else {
            return number != null && expiry != null && cvv != null
                    && number.isValid() && expiry.isValid()
                    && (cvv.isValid() || !requiresCvv());
        }
    }

    public boolean isZipRequired() {
        return zipRequired;
    }

    @Override
    public String toString() {
        return number != null ? number.toString() : "";
    }

    public CardNumber setNumber(String number) {
        this.number = new CardNumber(number);
        // Updates the type on the existing CVV object, so its validation follows a changed number
        // without the CVV being re-entered.
        cvv.setCardType(getCardType());
        return this.number;
    }

    public CardCvv setCvv(String cvv) {
        this.cvv = new CardCvv(cvv);
        this.cvv.setCardType(getCardType());
        return this.cvv;
    }

    public CardZip setZip(String zip) {
        this.zip = new CardZip(zip);
        return this.zip;
    }

    public CardExpiry setExpiry(String expiry, boolean isDelete) {
        this.expiry = new CardExpiry(expiry, isDelete);
        return this.expiry;
    }

    public void setBenefitBins(List<String> benefitBins) {
        this.benefitBins = benefitBins;
    }

    public void setZipRequired(boolean zipRequired) {
        this.zipRequired = zipRequired;
    }
}

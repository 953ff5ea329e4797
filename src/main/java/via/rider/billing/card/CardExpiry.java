package via.rider.billing.card;

import java.util.Calendar;

import via.rider.components.payment.creditcard.CardField;

/**
 * The expiry date as entered, formatted as MM/YY. A month over 12 is cut back to its first digit,
 * and a single first digit over 1 is taken as a month with a leading zero.
 */
public class CardExpiry implements CardField {
    private static final int DIGITS = 4;

    private final String rawValue;
    private final String digits;
    private final boolean isDelete;

    public CardExpiry(String value) {
        this(value, false);
    }

    /**
     * isDelete is set while the user erases. It turns off the leading-zero padding and the
     * trailing slash so that text can shrink.
     */
    public CardExpiry(String value, boolean isDelete) {
        this.rawValue = value == null ? "" : value;
        this.isDelete = isDelete;
        String entered = rawValue.replaceAll("\\D", "");
        if (entered.length() > DIGITS) {
            entered = entered.substring(0, DIGITS);
        }
        // A first digit of 2 to 9 cannot begin a month, so "5" becomes "05". A "0" or "1" waits
        // for its second digit.
        if (!isDelete && entered.length() == 1 && entered.charAt(0) > '1') {
            entered = "0" + entered;
        }
        if (entered.length() >= 2) {
            int month = Integer.parseInt(entered.substring(0, 2));
            // An invalid month keeps only its first digit, year digits included: "13" and "1325"
            // both become "1", and "00" becomes "0".
            if (month < 1 || month > 12) {
                entered = entered.substring(0, 1);
            }
        }
        this.digits = entered;
    }

    /**
     * @return the two-digit month, or what was entered of it
     */
    public String getMonth() {
        return digits.length() >= 2 ? digits.substring(0, 2) : digits;
    }

    /**
     * @return the two-digit year, or what was entered of it
     */
    public String getYear() {
        return digits.length() > 2 ? digits.substring(2) : "";
    }

    @Override
    public boolean isValid() {
        if (!isComplete()) {
            return false;
        }
        int month = Integer.parseInt(getMonth());
        // A two-digit year is read as 20YY. The current month still counts as valid.
        int year = 2000 + Integer.parseInt(getYear());
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    @Override
    public String getFormattedValue() {
        if (digits.length() < 2) {
            return digits;
        }
        if (digits.length() == 2) {
            // Exactly two digits get a trailing slash unless deleting, so "12" shows "12/".
            return isDelete ? digits : digits + "/";
        }
        return getMonth() + "/" + getYear();
    }

    @Override
    public boolean isComplete() {
        return digits.length() == DIGITS;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}

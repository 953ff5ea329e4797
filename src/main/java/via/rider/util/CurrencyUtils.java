package via.rider.util;

import java.util.Currency;
import java.util.Locale;

/**
 * Money values as the payment screens and Google Pay want them.
 */
public class CurrencyUtils {

    private static final String DEFAULT_CURRENCY_CODE = "USD";

    /**
     * An amount in cents as a decimal string with two fraction digits, e.g. 1250 gives "12.50".
     */
    public static String asString(int cents) {
        // The sign is written on its own because an int cannot hold "-0": -5 gives "-0.05" and
        // -1250 gives "-12.50". Locale.US keeps "." as the separator.
        return String.format(Locale.US, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents / 100), Math.abs(cents % 100));
    }

    /**
     * A currency as its ISO 4217 code.
     */
    public static String asString(String currency) {
        return getCurrencyCode(currency);
    }

    /**
     * Accepts an ISO code (any case) or a currency symbol such as "$"; anything unknown gives USD.
     */
    public static String getCurrencyCode(String currency) {
        if (currency == null || currency.trim().isEmpty()) {
            return DEFAULT_CURRENCY_CODE;
        }
        String value = currency.trim();
        try {
            // Upper-casing lets "usd" resolve to "USD". Anything that is not a code throws
            // IllegalArgumentException, which starts the symbol search.
            return Currency.getInstance(value.toUpperCase(Locale.US)).getCurrencyCode();
        } catch (IllegalArgumentException notACode) {
            for (Currency candidate : Currency.getAvailableCurrencies()) {
                // A symbol shared by several currencies matches whichever one the unordered set
                // yields first.
                if (value.equals(candidate.getSymbol(Locale.US)) || value.equals(candidate.getSymbol())) {
                    return candidate.getCurrencyCode();
                }
            }
            return DEFAULT_CURRENCY_CODE;
        }
    }
}

package via.rider.frontend.model.card;

import androidx.annotation.StringRes;

import com.braintreepayments.cardform.utils.CardType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import dc.micro_transit.R;

import java.io.Serializable;

/**
 * The card brands the app names and draws, each with its server value and display name.
 */
public enum CreditCardType implements Serializable {
    VISA("Visa", R.string.cc_visa),
    MASTER_CARD("MasterCard", R.string.cc_master_card),
    AMEX("American Express", R.string.cc_amex),
    DISCOVER("Discover", R.string.cc_discover),
    JCB("JCB", R.string.cc_jcb);

    private final String mServerName;
    @StringRes
    private final int mCardNameId;

    CreditCardType(String serverName, @StringRes int cardNameId) {
        mServerName = serverName;
        mCardNameId = cardNameId;
    }

    /**
     * Maps a server value (or a constant name) to its constant for Jackson; returns null for a
     * null or unknown value.
     */
    @JsonCreator
    public static CreditCardType forValue(String serverValue) {
        for (CreditCardType type : values()) {
            // equalsIgnoreCase accepts null, so a null value falls through to null. For example,
            // "mastercard" and "MASTER_CARD" both give MASTER_CARD.
            if (type.mServerName.equalsIgnoreCase(serverValue) || type.name().equalsIgnoreCase(serverValue)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The brand of a card number as entered; null when it is none of these brands.
     */
    public static CreditCardType forCardNumber(String cardNumber) {
        // A null number is passed on as empty text. Any brand the library reports beyond these
        // five returns null.
        switch (CardType.forCardNumber(cardNumber == null ? "" : cardNumber)) {
            case VISA:
                return VISA;
            case MASTERCARD:
                return MASTER_CARD;
            case AMEX:
                return AMEX;
            case DISCOVER:
                return DISCOVER;
            case JCB:
                return JCB;
            default:
                return null;
        }
    }

    /**
     * Jackson writes the server name, such as "American Express", which forValue reads back.
     */
    @JsonValue
    public String getServerName() {
        return mServerName;
    }

    @StringRes
    public int getCardNameId() {
        return mCardNameId;
    }
}

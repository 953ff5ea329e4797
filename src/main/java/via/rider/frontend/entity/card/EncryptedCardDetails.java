/*
 * Holds four card strings already encrypted by the provider and maps them to and from snake_case
 * JSON. The creator reads each named property, and the matching annotated getter writes it back
 * under the same name, so a round trip keeps every value.
 */
package via.rider.frontend.entity.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Card fields encrypted by the payment provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncryptedCardDetails {
    /**
     * The fields hold the encrypted strings as received; this class neither decrypts nor checks
     * them.
     */
    private String encryptedNumber;
    private String encryptedExpiryMonth;
    private String encryptedExpiryYear;
    private String encryptedSecurityCode;

    /**
     * Fields missing from the JSON arrive as null by default, and the class annotation ignores
     * unknown fields.
     */
    @JsonCreator
    public EncryptedCardDetails(@JsonProperty("encrypted_number") String encryptedNumber,
                                @JsonProperty("encrypted_expiry_month") String encryptedExpiryMonth,
                                @JsonProperty("encrypted_expiry_year") String encryptedExpiryYear,
                                @JsonProperty("encrypted_security_code") String encryptedSecurityCode) {
        this.encryptedNumber = encryptedNumber;
        this.encryptedExpiryMonth = encryptedExpiryMonth;
        this.encryptedExpiryYear = encryptedExpiryYear;
        this.encryptedSecurityCode = encryptedSecurityCode;
    }

    @JsonProperty("encrypted_number")
    public String getEncryptedNumber() {
        return encryptedNumber;
    }

    @JsonProperty("encrypted_expiry_month")
    public String getEncryptedExpiryMonth() {
        return encryptedExpiryMonth;
    }

    @JsonProperty("encrypted_expiry_year")
    public String getEncryptedExpiryYear() {
        return encryptedExpiryYear;
    }

    @JsonProperty("encrypted_security_code")
    public String getEncryptedSecurityCode() {
        return encryptedSecurityCode;
    }
}

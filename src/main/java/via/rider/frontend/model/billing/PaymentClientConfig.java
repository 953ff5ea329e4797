/*
 * Carries the settings the server sends for starting a payment through a provider's client: keys
 * and tokens, session, terminal, currency, endpoint, locale, amount, nonce and a payment action.
 * Jackson fills every field through the constructor, and each getter writes its value back under
 * the same JSON key, so reading and writing use one set of keys. No method changes a field after
 * construction, so an instance stays as it was built.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class PaymentClientConfig {

    private String mClientEncryptionKey;
    private String mClientToken;
    private String mPaymentSession;
    private String mTerminalNumber;
    private String mCurrencyName;
    private String mApiUrl;
    private String mProviderLocale;
    private String mAmount;
    private String mNonce;
    /**
     * Kept as an untyped JSON tree rather than a model class, so whatever structure the server
     * sends here is passed on unchanged for the caller to read.
     */
    private JsonNode mPaymentAction;

    /**
     * Each parameter's JsonProperty name maps one incoming key to one field; a key missing from
     * the input leaves that field null.
     */
    public PaymentClientConfig(@JsonProperty("client_enc_key") String mClientEncryptionKey,
                               @JsonProperty("client_token") String mClientToken,
                               @JsonProperty("payment_session") String mPaymentSession,
                               @JsonProperty("terminal_number") String mTerminalNumber,
                               @JsonProperty("currency_name") String mCurrencyName,
                               @JsonProperty("api_url") String mApiUrl,
                               @JsonProperty("provider_locale") String mProviderLocale,
                               @JsonProperty("amount") String mAmount,
                               @JsonProperty("nonce") String mNonce,
                               @JsonProperty("payment_action") JsonNode mPaymentAction) {
        this.mClientEncryptionKey = mClientEncryptionKey;
        this.mClientToken = mClientToken;
        this.mPaymentSession = mPaymentSession;
        this.mTerminalNumber = mTerminalNumber;
        this.mCurrencyName = mCurrencyName;
        this.mApiUrl = mApiUrl;
        this.mProviderLocale = mProviderLocale;
        this.mAmount = mAmount;
        this.mNonce = mNonce;
        this.mPaymentAction = mPaymentAction;
    }

    /**
     * The amount stays a string exactly as received; no parsing or currency handling is done here.
     */
    @JsonProperty("amount")
    public String getAmount() {
        return mAmount;
    }

    @JsonProperty("api_url")
    public String getApiUrl() {
        return mApiUrl;
    }

    @JsonProperty("client_enc_key")
    public String getClientEncryptionKey() {
        return mClientEncryptionKey;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return mClientToken;
    }

    @JsonProperty("currency_name")
    public String getCurrencyName() {
        return mCurrencyName;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_action")
    public JsonNode getPaymentAction() {
        return mPaymentAction;
    }

    @JsonProperty("payment_session")
    public String getPaymentSession() {
        return mPaymentSession;
    }

    @JsonProperty("provider_locale")
    public String getProviderLocale() {
        return mProviderLocale;
    }

    @JsonProperty("terminal_number")
    public String getTerminalNumber() {
        return mTerminalNumber;
    }
}

// Stand-in for Google Pay's TransactionInfo (play-services-wallet is not served by the registry).
// Holds the price, price status and currency of a Google Pay request; Braintree's
// GooglePaymentRequest reads them back through the getters.
package com.google.android.gms.wallet;

public final class TransactionInfo {

    private String totalPrice;
    private int totalPriceStatus;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            TransactionInfo.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            TransactionInfo.this.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            TransactionInfo.this.currencyCode = currencyCode;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}

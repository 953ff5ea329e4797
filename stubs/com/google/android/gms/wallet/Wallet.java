// Stand-in for Google Pay's Wallet entry point (play-services-wallet is not served by the registry):
// hands out the payments client Braintree's Google Pay readiness check asks for.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {
    }

    /**
     * The options are dropped here, while the real client takes its test or production environment
     * from them.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(activity);
    }

    /** The client's options: its environment (WalletConstants' production 1 or test 3). */
    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = 1;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}

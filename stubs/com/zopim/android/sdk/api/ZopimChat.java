// Stand-in for the Zopim chat SDK entry point (library not served by the registry). It is a plain
// stand-in: no chat connection is made and nothing is sent.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.prechat.EmailTranscript;

public final class ZopimChat {

    private ZopimChat() {
    }

    /**
     * Starts the chat configuration for the given account key.
     */
    public static DefaultConfig init(String accountKey) {
        return new DefaultConfig(accountKey);
    }

    public static void setPushToken(String token) {
    }

    /**
     * Chat settings chained after {@link #init(String)}.
     */
    public static final class DefaultConfig {
        private final String accountKey;
        private EmailTranscript emailTranscript;
        private boolean fileSending;

        DefaultConfig(String accountKey) {
            this.accountKey = accountKey;
        }

        public DefaultConfig emailTranscript(EmailTranscript emailTranscript) {
            this.emailTranscript = emailTranscript;
            return this;
        }

        public DefaultConfig fileSending(boolean enabled) {
            this.fileSending = enabled;
            return this;
        }
    }
}

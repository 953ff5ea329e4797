// Stand-in for Google Pay's readiness request (play-services-wallet is not served by the registry):
// holds the request JSON (Google Pay API version, allowed payment methods) the caller builds.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}

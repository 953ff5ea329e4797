// Stand-in for the Forter SDK's ForterAccountIDType (library not served by the registry).
package com.forter.mobile.fortersdk.models;

/**
 * Which account id is passed to {@code IForterSDK.setAccountUID}.
 */
public enum ForterAccountIDType {
    MERCHANT_ACCOUNT_ID
}

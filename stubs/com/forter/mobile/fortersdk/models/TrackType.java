// Stand-in for the Forter SDK's TrackType (library not served by the registry). Only the action
// types this app reports.
package com.forter.mobile.fortersdk.models;

/**
 * Kind of user action reported to the fraud SDK.
 */
public enum TrackType {
    TAP,
    SHARE,
    TYPING,
    APP_ACTIVE
}

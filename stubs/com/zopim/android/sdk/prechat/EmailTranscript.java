// Stand-in for the Zopim chat SDK's EmailTranscript setting (library not served by the registry).
package com.zopim.android.sdk.prechat;

/**
 * Whether the visitor is offered a transcript of the chat by email.
 */
public enum EmailTranscript {
    PROMPT
}

/*
 * Stand-in for the attribution SDK's OnDeeplinkResolvedListener (com.adjust.sdk, v5): told the
 * link that a deep link resolved to.
 */
package com.adjust.sdk;

public interface OnDeeplinkResolvedListener {
    void onDeeplinkResolved(String resolvedLink);
}

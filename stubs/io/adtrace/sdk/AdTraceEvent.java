/*
 * Stand-in for the AdTrace SDK (io.adtrace:android-sdk), an analytics and ad-attribution service
 * that no Maven registry serves: an event to track, named by its token. Nothing is sent, so the
 * token is not kept.
 */
package io.adtrace.sdk;

public class AdTraceEvent {

    public AdTraceEvent(String eventToken) {
    }
}

/*
 * Stand-in for the AdTrace SDK (io.adtrace:android-sdk), an analytics and ad-attribution service
 * that no Maven registry serves. Nothing is measured or sent: the calls only let the screens run.
 */
package io.adtrace.sdk;

public class AdTrace {

    private AdTrace() {
    }

    public static void trackEvent(AdTraceEvent event) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}

/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: how long to wait before a job that asked to be retried runs again.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /** The wait doubles at each retry, from 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

    /**
     * Only the initial wait is held here; the library's strategy also carries its policy and a
     * maximum wait.
     */
    private final int initialBackoff;

    private RetryStrategy(int initialBackoff) {
        this.initialBackoff = initialBackoff;
    }

    /** In seconds. */
    public int getInitialBackoff() {
        return initialBackoff;
    }
}

/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: makes the triggers jobs are scheduled with.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** The job runs between windowStart and windowEnd seconds from when it is scheduled. */
    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        // Any window is accepted here, while the library throws IllegalArgumentException when
        // windowStart is below zero or windowEnd is below windowStart.
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}

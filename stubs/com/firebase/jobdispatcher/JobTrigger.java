/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: when a job may run.
 */
package com.firebase.jobdispatcher;

public abstract class JobTrigger {

    JobTrigger() {
    }

    /** Run no sooner than windowStart and no later than windowEnd seconds from scheduling. */
    public static final class ExecutionWindowTrigger extends JobTrigger {

        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}

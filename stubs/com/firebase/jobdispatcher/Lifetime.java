/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: how long a scheduled job is kept.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** The job is dropped when the device restarts. */
    public static final int UNTIL_NEXT_BOOT = 1;

    /** The job is kept across restarts. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}

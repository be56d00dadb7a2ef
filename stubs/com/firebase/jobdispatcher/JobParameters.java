/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: what a JobService is told about the job it runs.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Only the tag and the extras are declared here; the library's interface also gives the job's
 * service, trigger, constraints, lifetime and retry strategy.
 */
public interface JobParameters {

    String getTag();

    Bundle getExtras();
}

/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: what a JobService is told about the job it runs.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    /** Class name of the JobService that runs the job. */
    String getService();

    String getTag();

    Bundle getExtras();
}

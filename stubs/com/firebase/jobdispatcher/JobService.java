/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves: the class an app's job extends. JobDispatcherService creates it when the job
 * is due, gives it its own context, and calls onStartJob; a job that returns true there works on
 * and reports its end with jobFinished.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private JobDispatcherService host;

    /** Returns true while the job goes on working after this returns. */
    public abstract boolean onStartJob(JobParameters job);

    /** The job was stopped before it called jobFinished; returns true to run it again later. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (host != null) {
            host.finish(job.getTag(), needsReschedule);
        }
    }

    void attach(JobDispatcherService host) {
        attachBaseContext(host);
        this.host = host;
    }

    /**
     * No binder is returned here, while the library's JobService returns its own binder for the
     * dispatcher to bind to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

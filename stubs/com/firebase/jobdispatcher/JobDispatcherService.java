/*
 * Part of the stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no
 * Maven registry serves: the platform job service that GooglePlayDriver schedules every job on.
 * When Android's JobScheduler starts a job, it creates the app's JobService class named in the
 * job, and calls onStartJob with the job's tag and extras. Declared in the app's manifest with
 * android.permission.BIND_JOB_SERVICE.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JobDispatcherService extends android.app.job.JobService {

    private static final String TAG = "JobDispatcherService";

    /** Jobs started and not finished yet, by tag. */
    private final Map<String, Running> running = new HashMap<>();

    private static final class Running {
        final android.app.job.JobParameters params;
        final JobService service;
        final Job job;

        Running(android.app.job.JobParameters params, JobService service, Job job) {
            this.params = params;
            this.service = service;
            this.job = job;
        }
    }

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String serviceName = extras.getString(GooglePlayDriver.KEY_SERVICE);
        PersistableBundle jobExtras = extras.getPersistableBundle(GooglePlayDriver.KEY_EXTRAS);
        Job job = new Job.Builder()
                .setService(serviceName)
                .setTag(extras.getString(GooglePlayDriver.KEY_TAG))
                .setExtras(jobExtras == null ? new Bundle() : new Bundle(jobExtras))
                .build();

        JobService service;
        try {
            service = (JobService) Class.forName(serviceName).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create job service " + serviceName, e);
            return false;
        }
        service.attach(this);
        service.onCreate();
        running.put(job.getTag(), new Running(params, service, job));
        if (service.onStartJob(job)) {
            return true;
        }
        // the job is done, unless it already called jobFinished itself
        if (running.remove(job.getTag()) != null) {
            service.onDestroy();
        }
        return false;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        Running job = running.remove(params.getExtras().getString(GooglePlayDriver.KEY_TAG));
        if (job == null) {
            return false;
        }
        boolean needsReschedule = job.service.onStopJob(job.job);
        job.service.onDestroy();
        return needsReschedule;
    }

    /** Called by JobService.jobFinished. */
    void finish(String tag, boolean needsReschedule) {
        Running job = running.remove(tag);
        if (job == null) {
            return;
        }
        jobFinished(job.params, needsReschedule);
        job.service.onDestroy();
    }
}

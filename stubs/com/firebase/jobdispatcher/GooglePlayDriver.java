/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no Maven
 * registry serves. Instead of Google Play services, this driver gives each job to Android's own
 * JobScheduler, to be run by JobDispatcherService (declared in the app's manifest), which starts
 * the job's JobService. A job's platform id is the hash of its tag, so it can be cancelled by tag.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver {

    static final String KEY_SERVICE = "com.firebase.jobdispatcher.service";
    static final String KEY_TAG = "com.firebase.jobdispatcher.tag";
    static final String KEY_EXTRAS = "com.firebase.jobdispatcher.extras";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.getTag().hashCode();
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == id) {
                // as in the library, a job already waiting under the same tag is kept, not replaced
                return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            }
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putString(KEY_SERVICE, job.getService());
        extras.putString(KEY_TAG, job.getTag());
        extras.putPersistableBundle(KEY_EXTRAS, toPersistable(job.getExtras()));

        RetryStrategy retry = job.getRetryStrategy();
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, JobDispatcherService.class))
                .setExtras(extras)
                .setPersisted(job.getLifetime() == Lifetime.FOREVER)
                .setBackoffCriteria(retry.getInitialBackoff() * 1000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        // Only execution-window triggers work here; any other trigger fails this cast, while the
        // library also takes immediate triggers.
        JobTrigger.ExecutionWindowTrigger window = (JobTrigger.ExecutionWindowTrigger) job.getTrigger();
        if (job.isRecurring()) {
            // A recurring job gets the window end as its period and no flex, where the library
            // also passes the window's length as flex.
            builder.setPeriodic(window.getWindowEnd() * 1000L);
        } else {
            builder.setMinimumLatency(window.getWindowStart() * 1000L)
                    .setOverrideDeadline(window.getWindowEnd() * 1000L);
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    int cancel(String tag) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(tag.hashCode());
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    /** The platform keeps only these value types of a job's extras. */
    private static PersistableBundle toPersistable(Bundle extras) {
        PersistableBundle result = new PersistableBundle();
        if (extras == null) {
            return result;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null || value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else {
                throw new IllegalArgumentException("job extra " + key + " is a " + value.getClass().getName()
                        + "; only String, int, long and double can be kept");
            }
        }
        return result;
    }
}

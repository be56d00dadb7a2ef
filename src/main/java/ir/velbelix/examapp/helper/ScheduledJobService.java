/*
 * Turns the job's extras into the map that NotificationHelper.showNotification takes, marks it
 * with a reminder DataType, and finishes synchronously.
 */
package ir.velbelix.examapp.helper;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.HashMap;
import java.util.Map;

/**
 * The study-plan reminder job built by WeeklySchedule.buildReminderJob. When it is due it shows
 * the reminder's "Title" and "Content" as a notification that opens the plan.
 */
public class ScheduledJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Bundle extras = job.getExtras();
        // A job without extras shows nothing, and a missing Title or Content becomes an empty
        // string.
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            data.put("title", extras.getString("Title", ""));
            data.put("message", extras.getString("Content", ""));
            data.put("DataType", "reminder");
            new NotificationHelper(this).showNotification(this, data);
        }
        // The work is done here; nothing goes on after this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule the job if it is stopped early.
        return false;
    }
}

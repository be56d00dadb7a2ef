/*
 * Turns a data map into a system notification: "title" and "message" fill the text, and "DataType"
 * chooses the screen a tap opens. The helper holds no state and its constructor ignores the
 * Context, so each call builds, channels and posts one notification on its own.
 */
package ir.velbelix.examapp.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.Conversation;
import ir.velbelix.examapp.activity.FinanceShowcase;

import java.util.Date;
import java.util.Map;

public class NotificationHelper {

    private static String TAG = "d";

    public NotificationHelper(Context CONTEXT) {
    }

    public void showNotification(Context CONTEXT, Map<String, String> data) {
        try {
            String TITLE = data.get("title");
            String MESSAGE = data.get("message");
            String DataType = data.get("DataType");
            Intent INTENT = null;
            String USER_NAME;

            // A missing, empty or unmatched DataType leaves INTENT null, so the notification is
            // posted with no tap action; for "reply" the "Code" value is passed on as the UserName
            // extra.
            if (DataType != null && !DataType.equals("")) {
                if (DataType.equals("reply")) {
                    USER_NAME = data.get("Code");
                    INTENT = new Intent(CONTEXT, Conversation.class);
                    INTENT.putExtra("UserName", USER_NAME);
                } else if (DataType.equals("status")) {
                    INTENT = new Intent(CONTEXT, FinanceShowcase.class);
                } else if (DataType.equals("reminder")) {
                    // a study-plan reminder from ScheduledJobService opens the plan to view
                    INTENT = new Intent(CONTEXT, ir.velbelix.examapp.activity.WeeklySchedule.class);
                    INTENT.putExtra("mode", 1);
                }
            }

            // FLAG_ONE_SHOT lets the PendingIntent fire only once, and FLAG_IMMUTABLE stops its
            // extras being changed by the sender.
            PendingIntent PENDING = INTENT == null ? null : PendingIntent.getActivity(CONTEXT, 0, INTENT, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            androidx.core.app.NotificationCompat.Builder BUILDER = new androidx.core.app.NotificationCompat.Builder(CONTEXT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BUILDER.setSmallIcon(R.drawable.ic_logo_vector);
                BUILDER.setColor(CONTEXT.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                BUILDER.setSmallIcon(R.drawable.ic_logo_vector);
            }

            BUILDER.setContentTitle(TITLE);

            androidx.core.app.NotificationCompat.BigTextStyle BIGTEXTSTYLE = new androidx.core.app.NotificationCompat.BigTextStyle();
            BIGTEXTSTYLE.bigText(MESSAGE);

            BUILDER.setStyle(BIGTEXTSTYLE);
            BUILDER.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            BUILDER.setAutoCancel(true);
            BUILDER.setContentIntent(PENDING);
            BUILDER.setContentText(MESSAGE);

            NotificationManager NOTIFICATIONMANAGER = (NotificationManager) CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android 8.0, and without setChannelId the notification is
            // not shown there; creating the same channel ID again on later calls adds no second
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel CHANNEL = new NotificationChannel("YOUR_CHANNEL_ID", "Channel human readable title", IMPORTANCE);
                NOTIFICATIONMANAGER.createNotificationChannel(CHANNEL);
                BUILDER.setChannelId("YOUR_CHANNEL_ID");
            }

            Date DATE = new Date();
            // Seconds since the epoch, reduced below Integer.MAX_VALUE so the cast fits:
            // notifications posted in different seconds get separate IDs, but two in the same
            // second share one and the later replaces the earlier.
            int NOTIFY_ID = (int) (DATE.getTime() / 1000L % Integer.MAX_VALUE);
            NOTIFICATIONMANAGER.notify(NOTIFY_ID, BUILDER.build());

        } catch (Exception EX) {
            // Any failure, a null map included, is logged and the notification is dropped.
            Log.e(TAG, "Exception: " + EX.getMessage());
        }
    }
}

package ir.velbelix.examapp.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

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

            if (!DataType.equals("")) {
                if (DataType.equals("reply")) {
                    USER_NAME = data.get("Code");
                    INTENT = new Intent(CONTEXT, Conversation.class);
                    INTENT.putExtra("UserName", USER_NAME);
                } else if (DataType.equals("status")) {
                    INTENT = new Intent(CONTEXT, FinanceShowcase.class);
                }
            }

            PendingIntent PENDING = PendingIntent.getActivity(CONTEXT, 0, INTENT, PendingIntent.FLAG_ONE_SHOT);

            androidx.core.app.i.c BUILDER = new androidx.core.app.i.c(CONTEXT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BUILDER.d(R.drawable.ic_logo_vector);
                BUILDER.a(CONTEXT.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                BUILDER.d(R.drawable.ic_logo_vector);
            }

            BUILDER.b(TITLE);

            androidx.core.app.i.b_2 BPICTURESTYLE = new androidx.core.app.i.b_2();
            BPICTURESTYLE.a(MESSAGE);

            BUILDER.a(BPICTURESTYLE);
            BUILDER.b(3);
            BUILDER.a(true);
            BUILDER.a(PENDING);
            BUILDER.a((CharSequence) MESSAGE);

            NotificationManager NOTIFICATIONMANAGER = (NotificationManager) CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel CHANNEL = new NotificationChannel("YOUR_CHANNEL_ID", "Channel human readable title", IMPORTANCE);
                NOTIFICATIONMANAGER.createNotificationChannel(CHANNEL);
                BUILDER.a("YOUR_CHANNEL_ID");
            }

            Date DATE = new Date();
            int NOTIFY_ID = (int) (DATE.getTime() / 1000L % Integer.MAX_VALUE);
            NOTIFICATIONMANAGER.notify(NOTIFY_ID, BUILDER.a());

        } catch (Exception EX) {
            Log.e(TAG, "Exception: " + EX.getMessage());
        }
    }
}

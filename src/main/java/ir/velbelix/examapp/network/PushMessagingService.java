/*
 * Each new token is saved and broadcast inside the app, and each data message is broadcast and
 * then shown as a notification.
 */
package ir.velbelix.examapp.network;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.velbelix.examapp.helper.NotificationHelper;

/**
 * Receives the push token and push messages. The token is kept in the "ah_firebase" preferences
 * under "regId", where LoginActivity and RegisterFragment read it; messages carrying data are
 * shown through NotificationHelper.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Mode 0 keeps the file private to the app; apply updates the preferences in memory at
        // once and writes to disk in the background.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        pref.edit().putString("regId", token).apply();

        // Receivers registered for "registrationComplete" through LocalBroadcastManager get the
        // token in the "token" extra; only this process sees the broadcast.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages with an empty data map, such as notification-only ones, pass through with
        // nothing done.
        if (remoteMessage.getData().size() > 0) {
            Intent pushNotification = new Intent("pushNotification");
            // The extra is null when the data has no "message" key; the whole data map still goes
            // to the notification.
            pushNotification.putExtra("message", remoteMessage.getData().get("message"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            new NotificationHelper(getApplicationContext()).showNotification(getApplicationContext(), remoteMessage.getData());
        }
    }
}

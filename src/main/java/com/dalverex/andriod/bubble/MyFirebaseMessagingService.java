/*
 * Receives push messages and, when the data payload has an "id" key, posts a system notification
 * built from its "title" and "text" values. Tapping the notification opens MainActivity with the
 * extra isNotification set to true, clearing activities above an existing MainActivity. Messages
 * without "id" only have their sender logged.
 */
package com.dalverex.andriod.bubble;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Log.d("msgdebug", "From: " + from);

        String id = remoteMessage.getData().get("id");
        // Only the presence of "id" is checked. A missing title or text is passed on as null.
        if (id != null) {

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("text");
            sendNotification(title, message);
        }

    }

    private void sendNotification(String title, String text) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("isNotification", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.bubble_logo);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so each new notification replaces the previous one
        // posted here.
        manager.notify(0, builder.build());
    }

}

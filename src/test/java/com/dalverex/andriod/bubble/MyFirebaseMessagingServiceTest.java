/*
 * Checks that the manifest routes the Firebase messaging-event action to the app's service. Then
 * it hands that service a data message built from a Bundle and inspects the notification posted.
 * The message's title and text entries must reappear as the notification's title and text, its
 * small icon must be the app logo, and tapping it must open the main screen flagged as coming from
 * a notification.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseMessagingServiceTest extends Harness {

    @Test
    public void messagePostsANotificationThatOpensTheMainScreen() {
        // setPackage limits resolution to this app, so resolveService can only match a service
        // that the app's own manifest declares for this action.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get();
        Bundle data = new Bundle();
        data.putString("id", "7");
        data.putString("title", "Your car is ready");
        data.putString("text", "Come and collect it at the counter.");
        service.onMessageReceived(new RemoteMessage(data));

        // Robolectric's NotificationManager shadow keeps each posted notification, so the one
        // posted by onMessageReceived can be read back here.
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your car is ready", shadowOf(notification).getContentTitle());
        assertEquals("Come and collect it at the counter.", shadowOf(notification).getContentText());
        assertEquals(R.drawable.bubble_logo, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("isNotification", false));
    }
}

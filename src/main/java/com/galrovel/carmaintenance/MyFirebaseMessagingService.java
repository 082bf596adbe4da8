/*
 * Receives push messages and turns any message carrying a notification payload into a local system
 * notification. onMessageReceived passes that payload's title and body to showNotification, which
 * makes sure the channel exists on API 26 and later and then posts the notification. Messages
 * without a notification payload produce nothing here.
 */
package com.galrovel.carmaintenance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String message){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change it, so calling this on every
            // message is harmless; its id must match the one given to the builder below.
            NotificationChannel notificationChannel = new NotificationChannel("com.galrovel.carmaintenance.firebase_messaging",
                    getResources().getString(R.string.cm_channel_title_cloud_notification),
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "com.galrovel.carmaintenance.firebase_messaging");

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentInfo("Info");

        // A small icon must be set, or the platform will not accept the notification.
        builder.setSmallIcon(R.drawable.ic_car);

        if (notificationManager != null) {
            // A random id gives each message its own slot, so a new message usually does not
            // replace the previous one.
            notificationManager.notify(new Random().nextInt(), builder.build());
        }

    }

}

// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose
// callbacks do nothing until a subclass overrides them. No messages arrive by themselves; a test
// calls onMessageReceived with its own RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

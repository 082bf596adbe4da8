// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message, which a test hands in
// itself (there is no messaging server here). It has a notification part only when given a title
// and body.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** Test-facing: a data-only message, without a notification part. */
    public RemoteMessage() {
        // This stub keeps no data map, unlike Firebase's RemoteMessage, whose getData() returns
        // the message's key-value payload.
        notification = null;
    }

    /** Test-facing: a message with a notification part. */
    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

// Stands in for Firebase Cloud Messaging's RemoteMessage, which can't be had here.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the map it was given, null included. Firebase's RemoteMessage gives an empty map
     * when there is no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    /** null when the message has no notification body. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}

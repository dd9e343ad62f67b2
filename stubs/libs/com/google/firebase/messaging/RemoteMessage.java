// Stand-in for Firebase Cloud Messaging (not served by any registry here; push messaging is a service, not rebuilt).
package com.google.firebase.messaging;

import android.net.Uri;

public class RemoteMessage {
    private final Notification notification;

    /** The notification may be null. */
    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String tag;
        private final Uri link;

        public Notification(String title, String body, String tag, Uri link) {
            this.title = title;
            this.body = body;
            this.tag = tag;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }

        public Uri getLink() {
            return link;
        }
    }
}

/*
 * Holds one page of notifications together with the total page count, and each notification
 * carries its type, user, track and timestamp.
 */
package com.braririx.android.model;

import java.util.ArrayList;

public class NotificationList extends ArrayList<NotificationList.Notification> {
    /**
     * Stays 0 until setPages is called.
     */
    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public static class Notification {
        private final String type;
        private final User user;
        private final Track track;
        private final long timestamp;

        /**
         * The fields are final and stored exactly as given, so each notification is fixed once it
         * is built.
         */
        public Notification(String type, int postId, User user, Track track, long timestamp) {
            this.type = type;
            this.user = user;
            this.track = track;
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Track getTrack() {
            return track;
        }

        public String getType() {
            return type;
        }

        public User getUser() {
            return user;
        }
    }
}

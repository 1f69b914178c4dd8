package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A list of notifications plus a has-unread flag that defaults to false.
 */
public class NotificationList extends ArrayList<NotificationList.NotificationItem> {

    private boolean hasUnread;

    public boolean isHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    /**
     * An immutable notification entry. The actor may be null only if callers pass null.
     */
    public static class NotificationItem {
        private final String text;
        private final int type;
        private final User actor;

        public NotificationItem(User actor, String text, int type) {
            this.actor = actor;
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public User getActor() {
            return actor;
        }
    }
}

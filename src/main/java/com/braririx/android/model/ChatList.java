package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A list of chats plus a last-page flag that defaults to false.
 */
public class ChatList extends ArrayList<ChatList.Chat> {

    private boolean lastPage;

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * An immutable chat entry: the other user, the last message and its time. The user may be
     * null only if callers pass null.
     */
    public static class Chat {
        private final String message;
        private final int timestamp;
        private final User user;

        public Chat(User user, String message, int timestamp) {
            this.user = user;
            this.message = message;
            this.timestamp = timestamp;
        }

        public String getMessage() {
            return message;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public User getUser() {
            return user;
        }
    }
}

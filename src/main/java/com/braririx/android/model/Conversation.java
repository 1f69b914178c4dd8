package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A page of chat messages that also carries a has-more flag (default false) and the other user
 * (default null).
 */
public class Conversation extends ArrayList<ChatMessage> {

    private boolean hasMore = false;
    private User interlocutor;

    public User getInterlocutor() {
        return interlocutor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setInterlocutor(User interlocutor) {
        this.interlocutor = interlocutor;
    }
}

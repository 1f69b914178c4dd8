package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A page of chat messages that also carries a has-more flag (default false) and an owner (default
 * null).
 */
public class FeedList extends ArrayList<ChatMessage> {

    private boolean hasMore = false;
    private User owner;

    public User getOwner() {
        return owner;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }
}

/*
 * Pairs a user with a track; both are final and stored without checks, so either can be null.
 */
package com.braririx.android.model;

public class UserSongPair {
    private final User user;
    private final Track song;

    public UserSongPair(User user, Track song) {
        this.user = user;
        this.song = song;
    }

    public User getUser() {
        return user;
    }

    public Track getSong() {
        return song;
    }
}

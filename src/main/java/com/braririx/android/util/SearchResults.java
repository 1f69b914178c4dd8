package com.braririx.android.util;

/**
 * The three result lists of one search: artists, users and tracks.
 */
public class SearchResults<A, B, C> {
    public final A artists;
    public final B users;
    public final C tracks;

    public SearchResults(A artists, B users, C tracks) {
        this.artists = artists;
        this.users = users;
        this.tracks = tracks;
    }
}

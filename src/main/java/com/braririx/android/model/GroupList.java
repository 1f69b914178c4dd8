package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A page of track groups plus a private song list.
 */
public class GroupList extends ArrayList<TrackGroup> {

    private int page;
    private final ArrayList<Track> songs = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void replaceSongs(ArrayList<Track> songs) {
        // Copies the given songs, so later changes to the argument are not seen here. A null
        // argument throws.
        this.songs.clear();
        this.songs.addAll(songs);
    }
}

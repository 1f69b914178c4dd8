package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A page of track groups with the page count, plus a private song list.
 */
public class GroupList extends ArrayList<TrackGroup> {

    private int pages;
    private final ArrayList<Track> songs = new ArrayList<>();

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void replaceSongs(ArrayList<Track> songs) {
        // Copies the given songs, so later changes to the argument are not seen here. A null
        // argument throws.
        this.songs.clear();
        this.songs.addAll(songs);
    }
}

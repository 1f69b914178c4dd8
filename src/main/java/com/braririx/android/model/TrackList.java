package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A track list with a page count that defaults to 0.
 */
public class TrackList extends ArrayList<Track> {

    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
